#!/bin/bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes on the compile and test classpath (target/classes), and
# packages the app's manifest and resources with the AARs' resources through Debian's aapt, so that
# Robolectric loads them (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
target=$1
framework_res=$2
classes=$target/classes
generated=$target/generated-sources/aapt
mkdir -p "$classes" "$generated" "$target/assets"

res_dirs=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$classes"
        fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework_res" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$generated" -F "$target/resources.ap_"

# The app's own R stays the given src/main/java/com/solvaro/vista/R.java.
rm -f "$generated/com/solvaro/vista/R.java"
