#!/bin/sh
# Unpacks each AAR that maven-dependency-plugin copied to $1/aars: its classes.jar into $1/classes
# (the module's own output, which the app compiles against) and the rest into $1/aar/<name>, whose
# res/ folders aapt reads. Two patterns that aapt v1 rejects are rewritten on the way: format="..."
# on android: attributes inside declare-styleable, and <id name="..."/> in values files.
set -e
out=$1
mkdir -p "$out/classes" "$out/aar"
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x META-INF/MANIFEST.MF -d "$out/classes"
  if [ -d "$dir/res/values" ]; then
    sed -i -E -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
      -e 's/<attr (name="android:[^"]*") format="[^"]*"/<attr \1/g' \
      -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' "$dir"/res/values/*.xml
  fi
done
