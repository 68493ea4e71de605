#!/usr/bin/env bash
# Stops what start.sh started: parse-server by its saved pid, then the PostgreSQL cluster.
cd "$(dirname "$0")"
if [ -f parse-server.pid ]; then
  kill "$(cat parse-server.pid)" 2>/dev/null
  rm -f parse-server.pid
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_ctlcluster "$version" main stop 2>/dev/null || true
