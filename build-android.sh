#!/usr/bin/env bash
# Run by Maven at generate-sources: puts each AAR's classes on the class path, hands each AAR's
# res/ (made fit for Debian's aapt 1) to aapt, and has aapt write R for the app and every library
# package, plus the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
main=$(tr ':' '\n' < $T/aar-main.txt)
res_args=() packages=(com.bririlin.bibicargo.bibi)
for aar in $(tr ':' '\n' < $T/aar-test.txt); do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
  out=$T/test-classes
  if grep -qxF "$aar" <<< "$main"; then out=$T/classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null
  done
  if [ -d "$dir/res" ] && grep -qxF "$aar" <<< "$main"; then
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
      s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
      s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item type="dimen" name="$1" format="fraction">$2<\/item>/g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
