#!/usr/bin/env bash
# Plays the Android build tool's part for Maven: unpacks the AARs onto the class paths and runs
# Debian's aapt once over the app's and the libraries' resources, giving R.java for every package
# and the resource apk that Robolectric reads.
# Usage: android-res.sh <basedir> <target>
set -euo pipefail
base=$1
target=$2
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
max_api=${MAX_API:-29}
work=$target/android

unzip_to() { # archive, directory
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (mkdir -p "$2" && cd "$2" && jar xf "$1"); fi
}

rm -rf "$work/aar" "$work/res"
mkdir -p "$work/aar" "$work/res" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# 1. Unpack every AAR; its classes go where Kotlin, javac and surefire all look.
packages=()
res_dirs=()
for scope in main test; do
  [ -d "$target/aar/$scope" ] || continue
  classes=$target/classes
  if [ "$scope" = test ]; then classes=$target/test-classes; fi
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$work/aar/$name
    unzip_to "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip_to "$jar" "$classes"; fi
    done
    if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      cp -r "$dir/res" "$work/res/$name"
      res_dirs+=("$work/res/$name")
    fi
  done
done

# 2. Patch the copied library resources for aapt v1.
for res in "${res_dirs[@]}"; do
  for d in "$res"/*-v*; do
    [ -d "$d" ] || continue
    if [[ $d =~ -v([0-9]+)$ ]] && [ "${BASH_REMATCH[1]}" -gt "$max_api" ]; then rm -rf "$d"; fi
  done
  find "$res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<id name="([^"]*)">\s*<\/id>/<item type="id" name="$1"\/>/g;
    s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;
    s{(<declare-styleable\b.*?</declare-styleable>)}{ my $s = $1; $s =~ s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; $s =~ s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g; $s }gse;'
  find "$res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
done
# 3. One aapt run, so the ids in R.java and in the apk agree.
cmd=(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res")
while IFS= read -r res; do cmd+=(-S "$res"); done < <(printf '%s\n' "${res_dirs[@]}" | sort)
if [ -d "$base/src/main/assets" ]; then cmd+=(-A "$base/src/main/assets"); fi
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
cmd+=(-I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$work/resources.ap_")
printf '%q ' "${cmd[@]}" > "$work/aapt-command.txt"
if ! "${cmd[@]}" > "$work/aapt.log" 2>&1; then
  cat "$work/aapt.log" >&2
  exit 1
fi
