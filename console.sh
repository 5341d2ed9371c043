#!/usr/bin/env bash
# Starts the license manager console: builds it when needed, prepares its working directory
# (default ./work, or the first argument) and runs it there, under Xvfb when there is no display.
# JAVA_OPTS passes options to the JVM, e.g. the proxy settings of the vendor web site stand-in.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
work=$(mkdir -p "${1:-$root/work}" && cd "${1:-$root/work}" && pwd)
(cd "$root" && mvn -B -q compile)
mkdir -p "$work/data" "$work/errlog" "$work/backup" "$work/export"
cp=""
for m in ezlicrun ezlicgen ezlicdb stubs ezlicmgrgui; do cp="$cp:$root/$m/target/classes"; done
cd "$work"
run=(java ${JAVA_OPTS:-} -cp "${cp#:}" com.vs.ezlicmgrgui.EZLicenseManager)
if [ -z "${DISPLAY:-}" ]; then exec xvfb-run -a "${run[@]}"; else exec "${run[@]}"; fi
