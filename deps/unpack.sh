#!/usr/bin/env bash
# Unzips each AAR copied to target/aar-files into target/aars/NAME (classes.jar, res, manifest,
# libs) and merges all their classes into target/aar-classes.jar for the app module's class path.
set -euo pipefail
target=$1
rm -rf "$target/aars" "$target/aar-merged"
mkdir -p "$target/aars" "$target/aar-merged"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$classes" ] && (cd "$target/aar-merged" && jar xf "$classes")
  done
done
rm -rf "$target/aar-merged/META-INF"
jar cf "$target/aar-classes.jar" -C "$target/aar-merged" .
