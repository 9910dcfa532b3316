#!/usr/bin/env bash
# Oracle stand-in, not part of the library: no Oracle server can run here, so this starts
# Debian's mariadb-server in sql_mode=ORACLE on 127.0.0.1, at the port of db.url in
# src/main/resources/database.properties, when nothing answers there yet. It then creates the
# database and the user that database.properties names and loads the stand-in's SQL, stubs/*.sql.
# Data directory: $ORACLE_STANDIN_DIR, by default /var/tmp/cysaria-oracle-standin.
set -e
PATH=$PATH:/usr/sbin
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" src/main/resources/database.properties; }
URL=$(prop db.url)
PORT=$(echo "$URL" | sed -E 's#^[^/]*//[^:/]+:([0-9]+)/.*#\1#')
DB=$(echo "$URL" | sed -E 's#^[^/]*//[^/]+/([^?]+).*#\1#')
DBUSER=$(prop db.username)
DBPASS=$(prop db.password)
DATA=${ORACLE_STANDIN_DIR:-/var/tmp/cysaria-oracle-standin}
SOCK=$DATA/mysqld.sock
ME=$(id -un)
client() {
	# a server that was already running here answers on its own, default socket
	[ -S "$SOCK" ] && set -- --socket="$SOCK" "$@"
	mariadb --no-defaults -u"$ME" --init-command="set sql_mode=ORACLE" "$@"
}

if ! (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
	if [ ! -d "$DATA/mysql" ]; then
		mkdir -p "$DATA"
		mariadb-install-db --no-defaults --datadir="$DATA" --user="$ME" >"$DATA/install.log" 2>&1
	fi
	setsid mariadbd --no-defaults --datadir="$DATA" --socket="$SOCK" --pid-file="$DATA/mysqld.pid" \
		--log-error="$DATA/error.log" --bind-address=127.0.0.1 --port="$PORT" --user="$ME" \
		--sql-mode=ORACLE </dev/null >/dev/null 2>&1 &
	for i in $(seq 60); do
		client -e "select 1" >/dev/null 2>&1 && break
		sleep 0.5
	done
fi
client <<SQL
create database if not exists $DB;
create user if not exists '$DBUSER'@'localhost' identified by '$DBPASS';
create user if not exists '$DBUSER'@'127.0.0.1' identified by '$DBPASS';
grant all on $DB.* to '$DBUSER'@'localhost', '$DBUSER'@'127.0.0.1';
-- the sample table that PageFactory.main counts
create table if not exists $DB.pc_channel_list (channel_id number(10) primary key);
SQL
for f in stubs/*.sql; do
	[ -e "$f" ] && client "$DB" <"$f"
done
echo "Oracle stand-in (mariadb, sql_mode=ORACLE) ready on 127.0.0.1:$PORT, database $DB"
