#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $OUT/aar, puts their classes into $OUT/classes and
# compiles their resources together with the app's by Debian's aapt (R classes for each package).
set -euo pipefail
mkdir -p "$1" && OUT=$(cd "$1" && pwd)
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$OUT/classes" "$OUT/generated-sources/r"
RES_ARGS=() PACKAGES=()
for aar in "$OUT"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$OUT/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # Built against the old android.support classes: point them at androidx.
    case "$name" in
      com.sothree.slidinguppanel.library|uk.co.chrisjenx.calligraphy|com.squareup.picasso.picasso)
        java -cp "$OUT/tools/jarjar.jar:$OUT/tools/asm.jar:$OUT/tools/asm-commons.jar:$OUT/tools/asm-tree.jar" \
          org.pantsbuild.jarjar.Main process "$ROOT/build/jarjar-rules.txt" "$dir/classes.jar" "$dir/classes-x.jar"
        mv "$dir/classes-x.jar" "$dir/classes.jar" ;;
    esac
    if [ -d "$dir/res" ]; then
      # aapt 1 refuses a few forms of newer resources.
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  [ -f "$dir/classes.jar" ] && (cd "$OUT/classes" && jar xf "$dir/classes.jar")
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && (cd "$OUT/classes" && jar xf "$lib"); done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$OUT/classes/META-INF"
aapt package -f -m --auto-add-overlay --no-crunch -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" \
  "${RES_ARGS[@]}" -A "$ROOT/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -J "$OUT/generated-sources/r" -F "$OUT/app.ap_"
