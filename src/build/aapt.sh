#!/usr/bin/env bash
# Unzips the support AARs, puts their classes on the class path and links their res/ with the
# app's through Debian's aapt, which writes R for the app and for the library packages.
# Usage: aapt.sh <basedir> <build directory>
set -euo pipefail
shopt -s nullglob
base=$1; out=$2
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "aapt.sh: $tool is missing (apt-get install aapt android-framework-res unzip)"; exit 1; }
done
framework=/usr/share/android-framework-res/framework-res.apk
[ -f $framework ] || { echo "aapt.sh: $framework is missing (apt-get install android-framework-res)"; exit 1; }

res_args=(); packages=()
unpack() { # $1 list of AAR paths, $2 classes destination
  local n=0 aar dir name
  IFS=: read -r -a aars < "$1" || true
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    n=$((n + 1)); name=$(printf '%02d-%s' $n "$(basename "$aar" .aar)")
    dir=$out/aar/$name; rm -rf "$dir"; mkdir -p "$dir" "$2"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
    if [ -d "$dir/libs" ]; then for jar in "$dir"/libs/*.jar; do unzip -q -o "$jar" -d "$2"; done; fi
    rm -f "$2/META-INF/MANIFEST.MF"
    if [ "$2" = "$out/classes" ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
}
unpack "$out/aar/main.path" "$out/classes"
unpack "$out/aar/test.path" "$out/test-classes"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$out/generated-sources/aapt" "$out/aapt"
assets=(); if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I $framework \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$out/generated-sources/aapt" \
  -F "$out/aapt/resources.apk"
