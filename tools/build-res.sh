#!/usr/bin/env bash
# Puts every AAR's classes on the class path (Maven can't) and makes R and the resource APK with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=() pkgs=()
unpack() { # folder of AARs, classes folder, whether its res goes to aapt
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    [ "$3" = no ] && [ -e "$T/aars/main/$(basename "$a")" ] && continue
    d="$T/aar/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$2"
    done
    rm -rf "$2/META-INF"
    if [ "$3" = yes ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
}
unpack "$T/aars/main" "$T/classes" yes
unpack "$T/aars/test" "$T/test-classes" no
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --custom-package com.renrolin.cloudrecitation --extra-packages "$extra" -F "$T/resources.ap_"
