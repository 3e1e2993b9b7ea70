#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes, links the resources with Debian's aapt (the R
# classes and target/resources.ap_) and builds the native library libOtSecure for this machine.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" "$target/test-classes-aar"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ] && [ -d "$dir/res" ]; then packages+=("$pkg"); fi
done
for aar in "$target"/test-aar/*.aar; do
    [ -f "$aar" ] || continue
    unzip -qo "$aar" classes.jar -d "$target/test-aar-unpacked" && \
        unzip -qo "$target/test-aar-unpacked/classes.jar" -d "$target/test-classes-aar"
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
own_res=()
[ -d "$base/src/main/res" ] && own_res=(-S "$base/src/main/res")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${own_res[@]}" "${res_args[@]}" \
    "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libOtSecure.so" "$base"/src/main/jni/*.c
for lib in stlport_shared marsxlog; do
    gcc -shared -fPIC -o "$target/native/lib$lib.so" "$base/stubs/native/xlog.c"
done
