#!/usr/bin/env bash
# Builds each C stand-in under stubs/native into target/native/lib<name>.so (surefire's java.library.path).
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
target=${1:-$PWD/target}
mkdir -p "$target/native"
for source in stubs/native/*.c; do
  [ -e "$source" ] || continue
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/lib$(basename "$source" .c).so" "$source"
done
