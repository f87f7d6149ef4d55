#!/usr/bin/env bash
# Unpacks the support library's AARs (classes into target/classes, res/ for aapt), then links the
# app's resources with Debian's aapt into target/app.apk and compiles the R classes it writes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/gen" "$T/unpacked"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/unpacked/$(basename "$aar" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$(realpath "../../../$aar")")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$(realpath "../../$d/classes.jar")")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.apk" -J "$T/gen" \
  --extra-packages "$extra"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
