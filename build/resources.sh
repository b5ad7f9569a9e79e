#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AARs, puts the classes of the unpacked AARs
# on the class path, makes R for the app and every library with Debian's aapt, and writes
# the file through which Robolectric finds the app's resources.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$aars/$name" ] || { mkdir -p "$aars/$name" && unzip -qo "$aar" -d "$aars/$name"; }
done
res_args=()
packages=()
for dir in "$aars"/*/; do
  dir="${dir%/}"
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qo "$dir/classes.jar")
  if [ -d "$dir/res" ]; then
    # aapt v1 wants <item type="id" .../> where newer libraries write <id .../>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# aapt v1 puts attr at type id 1 unless pinned, and stops when another type takes that place.
# The code writes attr ids of type 3 as numbers (res/values/public.xml pins them), so a first
# pass lists the resource types and every type but attr is pinned at id 4 and up.
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
run_aapt() {
  aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "$@" "${res_args[@]}" \
    "${asset_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra"
}
rm -rf "$target/res-nopublic" "$target/res-types" "$target/r-pass1"
mkdir -p "$target/res-types/values" "$target/r-pass1"
cp -r "$base/src/main/res" "$target/res-nopublic"
rm -f "$target/res-nopublic/values/public.xml"
run_aapt -S "$target/res-nopublic" -J "$target/r-pass1"
python3 - "$target/r-pass1/com/elvetra/bibo/R.java" "$target/res-types/values/public_types.xml" <<'PY'
import re, sys
src = open(sys.argv[1]).read()
pins, type_id = [], 4
for kind, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', src, re.S):
    if kind in ('attr', 'styleable'):
        continue
    names = re.findall(r'public static final int (\w+)=', body)
    if kind == 'style':
        names = [n for n in names if '_' not in n] or names
    pins.append('<public type="%s" name="%s" id="0x7f%02x0000"/>' % (kind, names[0], type_id))
    type_id += 1
open(sys.argv[2], 'w').write('<resources>\n' + '\n'.join(pins) + '\n</resources>\n')
PY
run_aapt -S "$base/src/main/res" -S "$target/res-types" -J "$target/generated-sources/r" -F "$target/bibo.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/bibo.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.elvetra.bibo
PROPS
