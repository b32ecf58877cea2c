#!/usr/bin/env bash
# Compiles the app's resources with the libraries' (unpacked by the deps module) using Debian's
# aapt against the platform's framework-res.apk: R.java for the app's package and for each
# library package (target/generated-sources/r), and the resource package that Robolectric loads
# (target/resources.ap_).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
target="$here/target"
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S "$here/../src/main/res")
packages=()
for dir in "$here"/../deps/target/aars/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$here/../src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$here/../src/main/assets" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
