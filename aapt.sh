#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars (classes into target/classes, res for aapt)
# and target/test-aars (classes into target/test-aar-classes, on the tests' classpath),
# then has Debian's aapt make R (app and library packages) and the resources apk target/app.ap_.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=() pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d $T/classes || [ $? -eq 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric's own aars (androidx.test): classes only, for the tests
mkdir -p $T/test-aar-classes
for a in $T/test-aars/*.aar; do
  unzip -p "$a" classes.jar > $T/aar/test.jar && unzip -q -o $T/aar/test.jar -d $T/test-aar-classes
done
# aapt1 refuses some aapt2-only forms found in the aars' res
python3 - $T/aar <<'PY'
import re, sys, pathlib
for f in pathlib.Path(sys.argv[1]).glob('*/res/layout*/*.xml'):
    t = f.read_text(encoding='utf-8')
    if '"@id/' in t:
        f.write_text(t.replace('"@id/', '"@+id/'), encoding='utf-8')
for f in pathlib.Path(sys.argv[1]).glob('*/res/values*/*.xml'):
    t = o = f.read_text(encoding='utf-8')
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', t)
    def styleable(m):
        seen = set()
        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return re.sub(r'\s+format="[^"]*"', '', a.group(0)) if name.startswith('android:') else a.group(0)
        return re.sub(r'<attr\b[^>]*?/>', attr, m.group(0))
    t = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, t, flags=re.S)
    if t != o:
        f.write_text(t, encoding='utf-8')
PY
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/app.ap_
