#!/bin/bash
# Build step (run by maven-antrun in generate-sources): unpacks the AARs that Maven copied,
# puts their classes on the class path and makes the R classes and resource package with aapt.
set -e
target=$1 framework=$2
exploded=$target/aar-exploded
res=() packages=com.appsflyer
for kind in aars:classes test-aars:test-classes; do
  from=$target/${kind%%:*} to=$target/${kind##*:}
  mkdir -p "$to"
  [ -d "$from" ] || continue
  for aar in $(find "$from" -name '*.aar' | sort); do
    dir=$exploded/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$to" || [ $? = 11 ]; fi
    done
    if [ "$to" = "$target/classes" ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$package" ] && packages=$packages:$package
    fi
  done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
