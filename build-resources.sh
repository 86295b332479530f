#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unzips the AARs that target/aar holds, puts their
# classes in target/classes and makes R for the app and every library package with Debian's aapt.
# Usage: build-resources.sh <framework-res.apk> <project dir>
set -euo pipefail
framework=$1
project=$2
mkdir -p r exploded classes
res=()
packages=()
for aar in aar/*.aar; do
  dir=exploded/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I "$framework" -M "$project/src/main/AndroidManifest.xml" \
  -S "$project/src/main/res" "${res[@]}" --extra-packages "$extra" -J r -F resources.ap_
