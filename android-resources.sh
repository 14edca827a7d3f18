#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (classes into target/classes, test-only ones into
# target/aar-test-classes) and runs aapt once: R.java for the app and each library, and
# target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar
rm -rf "$out" && mkdir -p "$out" target/classes target/aar-test-classes target/generated-sources/r
compile=$(cat target/aars-compile.txt)
res_args=() packages=() assets=()
IFS=: read -ra all <<< "$(cat target/aars-test.txt)"
for aar in "${all[@]}"; do
  [ -n "$aar" ] || continue
  dir="$out/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  classes=target/aar-test-classes
  [[ ":$compile:" == *":$aar:"* ]] && classes=target/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  [[ "$classes" == target/classes ]] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && assets+=("$dir/assets")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/assets"
for a in "${assets[@]}"; do cp -r "$a"/. "$out/assets"; done
[ -d src/main/assets ] && cp -r src/main/assets/. "$out/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  -A "$out/assets" -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
