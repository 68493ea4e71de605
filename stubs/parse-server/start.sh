#!/usr/bin/env bash
# Starts the app's Parse backend on loopback: Debian's PostgreSQL, then parse-server on
# http://localhost:1337/parse in the background (pid in parse-server.pid, log in parse-server.log),
# then seeds it. Reset mails land in ./mail. Run as root; installs what a fresh machine lacks.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster >/dev/null; then
  apt-get update -qq && apt-get install -y -qq postgresql >/dev/null
fi
[ -d node_modules ] || npm ci --no-audit --no-fund

version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main >/dev/null
pg_lsclusters -h | grep -q "^$version main .* online" || pg_ctlcluster "$version" main start
psql_admin() { su postgres -c "psql -v ON_ERROR_STOP=1 -tAc \"$1\""; }
[ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname = 'luckydraw'")" = 1 ] ||
  psql_admin "CREATE ROLE luckydraw LOGIN PASSWORD 'luckydraw'"
[ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname = 'luckydraw'")" = 1 ] ||
  psql_admin "CREATE DATABASE luckydraw OWNER luckydraw"

if ! { [ -f parse-server.pid ] && kill -0 "$(cat parse-server.pid)" 2>/dev/null; }; then
  nohup node server.js > parse-server.log 2>&1 &
  echo $! > parse-server.pid
fi
for _ in $(seq 1 90); do
  curl -fs http://127.0.0.1:1337/parse/health | grep -q '"ok"' && break
  sleep 1
done
curl -fs http://127.0.0.1:1337/parse/health | grep -q '"ok"' || { cat parse-server.log; exit 1; }
node seed.js
