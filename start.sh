#!/usr/bin/env bash
# Starts the app in its host (Robolectric) against the server stand-in, from AppAplication and the
# launcher through to MainActivity, and shows the screen reached. Usage: bash start.sh [home|forum|me]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=com.ralsazo.cbyshare.AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtab="${1:-home}" \
  -Dsurefire.printSummary=false -DredirectTestOutputToFile=false
