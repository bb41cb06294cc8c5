#!/usr/bin/env bash
# Builds each resource package here (manifest, res/, assets/) into an APK in the folder given.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="$1"
mkdir -p "$out"
for dir in "$here"/*/; do
  name="$(basename "$dir")"
  args=(package -f -M "$dir/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk -F "$out/$name.apk")
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && args+=(-A "$dir/assets")
  aapt "${args[@]}"
done
