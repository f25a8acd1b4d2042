#!/usr/bin/env bash
# Turns the AAR dependencies into something a plain Maven build can use, then runs aapt.
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied
#   main-scope AARs -> target/aar-files/main, test-scope AARs -> target/aar-files/test.
# usage: android-prepare.sh <basedir> <builddir> <framework-res.apk> [aapt]
set -euo pipefail
base=$1; build=$2; framework=$3; aapt=${4:-aapt}
files=$build/aar-files; out=$build/aar
classes=$build/classes; testclasses=$build/test-classes
gen=$build/generated-sources/r; apk=$build/android/resources.ap_
mkdir -p "$out" "$classes" "$testclasses" "$gen" "$(dirname "$apk")"

# unpack <aar> into target/aar/<name>/ (only when the AAR is newer than the unpacked copy)
unpack() { # $1=aar file
  local n d; n=$(basename "$1"); n=${n%.*}; d=$out/$n
  if [ ! -f "$d/.stamp" ] || [ "$1" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$1"); touch "$d/.stamp"
  fi
  echo "$d"
}

res_args=(); pkgs=()
shopt -s nullglob
for f in "$files"/main/*.aar; do
  d=$(unpack "$f")
  [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar")
  for j in "$d"/libs/*.jar; do (cd "$classes" && jar xf "$j"); done
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # every library with a non-empty R.txt gets its own R class, with the app's ids
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# apklibs (old Maven-android format): Java sources + res, no classes
apksrc=$build/generated-sources/apklib; mkdir -p "$apksrc"
for f in "$files"/main/*.apklib; do
  d=$(unpack "$f")
  [ -d "$d/src" ] && cp -r "$d/src/." "$apksrc/"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for f in "$files"/test/*.aar; do
  d=$(unpack "$f")
  [ -f "$d/classes.jar" ] && (cd "$testclasses" && jar xf "$d/classes.jar")
done
rm -rf "$classes/META-INF/MANIFEST.MF" "$testclasses/META-INF/MANIFEST.MF"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
set -x
"$aapt" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$apk"
set +x

# Robolectric (4.18.1 reads only these keys from /com/android/tools/test_config.properties)
mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
PROPS
