#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes into target/classes,
# and runs Debian's aapt to make the R classes and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res_args=()
packages=()
for aar in "$out"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package ar.com.talmedex.akoko --extra-packages "$extra" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
