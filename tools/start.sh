#!/usr/bin/env bash
# Starts the app in its host, Robolectric (start/java/.../StartApp.java), after the README's build:
#   bash tools/start.sh [folder of .ipm maps, default stubs/maps] [PNG path, default target/screen.png]
set -euo pipefail
cd "$(dirname "$0")/.."
maps=$(realpath "${1:-stubs/maps}")
png=$(realpath -m "${2:-target/screen.png}")
exec mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false \
    -Dstart.maps="$maps" -Dstart.png="$png"
