#!/bin/bash
# Run by Maven (antrun, generate-sources). Lays out the sources to compile (src/main/java less
# scripts/excluded-sources.txt, plus stubs/), unpacks the AARs that Maven resolved, links the app's
# resources with Debian's aapt into cloud.money.server.mining.R and a resource apk, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
fw=/usr/share/android-framework-res/framework-res.apk

# Sources
rm -rf "$t/app-src"
mkdir -p "$t/app-src" "$t/classes" "$t/test-classes"
cp -r src/main/java/. "$t/app-src/"
[ -d stubs ] && cp -r stubs/. "$t/app-src/"
while IFS= read -r line; do
  line=${line%%#*}; line=${line//[[:space:]]/}
  [ -n "$line" ] && rm -rf "$t/app-src/$line"
done < scripts/excluded-sources.txt
find "$t/app-src" -type f ! -name '*.java' ! -name '*.kt' -delete

# AARs: unpack once, mend what aapt v1 rejects, put their classes on the class path
unpack() { # $1 = aar file; prints the unpacked folder
  local d="$t/aars/$(basename "$1" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  echo "$d"
}
res_args=(); packages=()
main_aars=($(tr ':' ' ' < "$t/aars-main.txt"))
for aar in "${main_aars[@]}"; do
  d=$(unpack "$aar")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
test_aars=($(tr ':' ' ' < "$t/aars-test.txt"))
for aar in "${test_aars[@]}"; do
  [[ " ${main_aars[*]} " == *" $aar "* ]] && continue
  d=$(unpack "$aar")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/test-classes"
done

# Resources
mkdir -p "$t/generated-sources/r" src/main/assets
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets -I "$fw" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=cloud.money.server.mining
PROPS
