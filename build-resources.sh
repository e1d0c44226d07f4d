#!/usr/bin/env bash
# Unpacks the AAR dependencies Maven resolved (their classes onto the class paths, their res/ for
# aapt) and runs Debian's aapt to make R.java and target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aars $T/generated-sources/r $T/lib-ids/values
main=$(tr ':' '\n' < $T/aar-main.txt)
all=$(tr ':' '\n' < $T/aar-test.txt)
res_args=()
packages=()
for aar in $all; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 lacks three aapt2-only forms: rewrite them in the unpacked copy.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
        fi
    fi
    out=$T/test-classes
    if grep -qxF "$aar" <<< "$main"; then
        out=$T/classes
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"; done
done
# Forward @id/ references in the libraries' layouts: declare every library @+id once.
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    for r in "${res_args[@]}"; do [ "$r" = -S ] || grep -rhoE '@\+id/[A-Za-z0-9_]+' "$r" 2>/dev/null || true; done \
        | sed 's#@+id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > $T/lib-ids/values/ids.xml
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_args[@]}" -S $T/lib-ids \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
