#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): unpacks each AAR that maven-dependency-plugin copied,
# puts its classes.jar in target/classes, and makes R.java and the resource apk with Debian's aapt.
set -euo pipefail
target=$1
gen=$2
mkdir -p "$target/aar" "$target/classes" "$gen"
res=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && unzip -qo "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$target/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$target/comeon.ap_"
