#!/bin/sh
# Starts H4 from the repository root, its working folder (package/ and res/ live here).
cd "$(dirname "$0")"
mkdir -p package/win
[ -e package/ffmpeg.exe ] || ln -s "$(command -v ffmpeg)" package/ffmpeg.exe
export PATH="$PWD/stubs/bin:$PATH"
export COMPUTERNAME="${COMPUTERNAME:-$(hostname)}"
exec mvn -B -q compile exec:exec
