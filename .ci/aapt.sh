#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars and runs Debian's aapt
# over the app's and the libraries' resources: R for every package, and <build dir>/resources.ap_.
# Argument: the build directory (default target).
set -e
out=${1:-target}
aars=$out/aars
res=()
pkgs=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; }
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" --extra-packages "$extra"
