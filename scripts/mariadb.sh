#!/usr/bin/env bash
# Installs Debian's MariaDB when missing, starts it, and creates the database and user of
# application.properties (wificab / wificab on localhost).
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null 2>&1 || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld \
        && (nohup mariadbd-safe >/dev/null 2>&1 &))
    for _ in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS wificab CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'wificab'@'localhost' IDENTIFIED BY 'wificab';
CREATE USER IF NOT EXISTS 'wificab'@'127.0.0.1' IDENTIFIED BY 'wificab';
GRANT ALL PRIVILEGES ON wificab.* TO 'wificab'@'localhost';
GRANT ALL PRIVILEGES ON wificab.* TO 'wificab'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
