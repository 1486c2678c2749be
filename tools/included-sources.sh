#!/usr/bin/env bash
# Source selection step of the Maven build; exec-maven-plugin runs it in generate-sources, before
# android-resources.sh.
#
# Lays out target/included-sources/: src/main/java as a tree of symlinks, minus every path listed in
# build-excludes.txt. pom.xml makes that tree the <sourceDirectory>, so javac (maven-compiler-plugin,
# also as its -sourcepath) and kotlinc (kotlin-maven-plugin, also for the Java declarations it reads)
# see only the included files: an excluded file is not compiled, and nothing can bind to it.
# Compiler messages name target/included-sources/<path>: the same <path> as under src/main/java (and
# as in build-excludes.txt); the file there is a symlink to the real one.
#
# build-excludes.txt (project root, optional): one path a line, relative to src/main/java:
#   com/example/app/ui/SettingsActivity.java
#   com/example/app/data/Repo.kt      # a comment after a path is allowed
#   com/example/app/legacy/           # a directory excludes everything under it
# Blank lines and '#' comments are allowed; a path that does not exist is reported and ignored.
#
# When the set of included files differs from the previous build's, target/classes is emptied, so that
# no class of a newly excluded (or deleted) file stays on the class path and goes on resolving there;
# android-resources.sh, which runs next, puts the AAR classes and R back.
set -euo pipefail
shopt -s extglob

BASEDIR=$(cd "${1:?usage: included-sources.sh BASEDIR}" && pwd)
SRC="$BASEDIR/src/main/java"
LIST="$BASEDIR/build-excludes.txt"
T="$BASEDIR/target"
OUT="$T/included-sources"

rm -rf "$OUT"
mkdir -p "$T"
cp -as "$SRC" "$OUT"                 # directories are made, files become symlinks to the real ones

n=0
if [ -f "$LIST" ]; then
  while IFS= read -r line || [ -n "$line" ]; do
    n=$((n + 1))
    line=${line%%#*}                   # comment
    line=${line//$'\r'/}
    line=${line##+([[:space:]])}
    line=${line%%+([[:space:]])}
    line=${line#./}
    line=${line%%+(/)}
    [ -n "$line" ] || continue
    case "/$line/" in
      //* | */../* | */./*) echo "included-sources: WARNING build-excludes.txt:$n: $line: not a relative path, ignored"; continue ;;
    esac
    if [ -e "$SRC/$line" ]; then
      rm -rf "${OUT:?}/$line"
    else
      echo "included-sources: WARNING build-excludes.txt:$n: $line: not in src/main/java, ignored"
    fi
  done < "$LIST"
fi

find "$OUT" -type l -printf '%P\n' | sort > "$T/included-sources.new"
if [ -d "$T/classes" ] && ! cmp -s "$T/included-sources.txt" "$T/included-sources.new" 2>/dev/null; then
  rm -rf "$T/classes"
  echo "included-sources: the set of sources changed: target/classes emptied"
fi
mv "$T/included-sources.new" "$T/included-sources.txt"
included=$(wc -l < "$T/included-sources.txt")
echo "included-sources: files to compile: $included, excluded by build-excludes.txt: $(($(find "$SRC" -type f | wc -l) - included))"
