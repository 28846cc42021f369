#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, Robolectric's test AARs into
# target/test-classes) and runs Debian's aapt: the R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt src/main/assets
res=(); pkgs=(jp.draralor.kikaku.jorudanstyle)
for a in $(cd $T/aars/all && find . -name '*.aar' | sed 's|^\./||' | sort); do
  d=$T/aar/$(echo "$a" | tr / _)
  unzip -qo "$T/aars/all/$a" -d "$d"
  if [ -f "$T/aars/main/$a" ]; then
    out=$T/classes
    # AndroidX's resources repeat the support library's under other formats: their R classes are
    # made from the support library's resources of the same names.
    [ -d "$d/res" ] && [[ "$a" != androidx/* ]] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  else
    out=$T/test-classes
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/aapt -F $T/resources.ap_
# the first commit's Manifest.java is the one that is built
rm -f $T/generated-sources/aapt/jp/lg/nagano/pref/naganonavi/Manifest.java
