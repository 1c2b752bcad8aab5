#!/usr/bin/env bash
# The resource step. Maven has copied each AAR into target/aar/. This unpacks them (classes.jar, res/, AndroidManifest.xml), puts the libraries' classes on the classpath (target/classes), and has Debian's aapt compile src/main/res with the
# libraries' res into R (for the app, its two library packages and every library package) and the resource package that
# Robolectric loads. A library resource that names a framework attribute newer than aapt's framework (Android 10) has that
# reference left out.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
T=target
[ -d $T/aar ] || { echo "resources.sh: run through Maven (mvn generate-sources): target/aar is missing" >&2; exit 1; }
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
rm -rf $T/libres $T/generated-sources/r; mkdir -p $T/libres $T/generated-sources/r

for f in $T/aar/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] && [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d" classes.jar 'res/*' AndroidManifest.xml 'libs/*' 2>/dev/null || true; }
done
sources=(-S src/main/res)
packages=(com.zd.corelibrary com.zd.calendarlibrary)
for f in $T/aar/*.aar; do
  name=$(basename "$f" .aar); d=$T/aar/$name/
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && (cd $T/classes && unzip -qo "../../$jar" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true)
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    cp -r "$d"res $T/libres/"$name"
    rm -rf $T/libres/"$name"/*-v3[0-9]   # for Android 11 and later only: aapt's framework lacks what they name
    sources+=(-S $T/libres/"$name")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml 2>/dev/null | head -n 1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done

# Debian's aapt is older than these libraries' res: <id> tags become <item type="id">, macros are put in where they are
# used, a framework attribute is named without a format of its own, an id used before its @+id declares it, and a
# fraction dimension is written as an item.
python3 - $T/libres <<'PY'
import glob, re, sys
files = glob.glob(sys.argv[1] + '/*/*/*.xml')
text = {f: open(f, encoding='utf-8').read() for f in files}
macros = dict(m for t in text.values() for m in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
for f, t in text.items():
    t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', t)
    t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], t)
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t = t.replace('="@id/', '="@+id/')
    t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
    open(f, 'w', encoding='utf-8').write(t)
PY

# AARs that only the tests use (Robolectric's): their classes beside the tests
for f in $T/aar-test/*.aar; do
  [ -f $T/aar/$(basename "$f") ] || (cd $T/test-classes && unzip -qo -p "../../$f" classes.jar > /tmp/classes.$$.jar && unzip -qo /tmp/classes.$$.jar -x 'META-INF/MANIFEST.MF' 2>/dev/null; rm -f /tmp/classes.$$.jar)
done

extra=$(IFS=:; echo "${packages[*]}")
dropped=""
for attempt in $(seq 1 20); do
  if aapt package -f -m --auto-add-overlay --no-version-vectors \
      -M src/main/AndroidManifest.xml "${sources[@]}" -I $FW \
      -J $T/generated-sources/r --extra-packages "$extra" \
      -F $T/resources.ap_ 2> $T/aapt.log; then
    break
  fi
  newer=$(grep -oE "attr 'android:[A-Za-z]+'|attribute '[A-Za-z]+' in package 'android'|unable to find attribute android:[A-Za-z]+" \
    $T/aapt.log | grep -oE "[A-Za-z]+'?$" | tr -d "'" | sort -u || true)
  if [ -z "$newer" ] || [ "$attempt" = 20 ]; then grep -i error $T/aapt.log | head -n 50 >&2; exit 1; fi
  dropped="$dropped $newer"
  for a in $newer; do
    grep -rl "android:$a\b" $T/libres | xargs -r sed -i "/android:$a\b/d"
  done
done
grep -v "^warning\|^\s*$" $T/aapt.log | grep -iv "warning" >&2 || true

# the libraries' code still reads the index of a left-out framework attribute in its styleable: it reads the styleable's
# own attribute of that name in its place
for a in $(echo $dropped | tr ' ' '\n' | sort -u); do
  grep -rl "_$a = " $T/generated-sources/r | xargs -r sed -i -E "/_android_$a = /! s/^( +public static final int )([A-Za-z0-9_]+)_$a = ([0-9]+);/&\n\1\2_android_$a = \3;/"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zd.partnerapp
PROPS
