#!/usr/bin/env bash
# Builds the program if needed, starts MariaDB and the stand-in servers, then the program:
# http://localhost:8080/wifi-cab/ (log in as admin / admin, the NBI stand-in's superuser).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/mariadb.sh
bash scripts/oui.sh
JAR=target/wifi-customer-1.0-SNAPSHOT.jar
[ -f "$JAR" ] || mvn -B -q package -DskipTests
mkdir -p target/run

# Runs a stand-in's main from the program's jar, in the background, logging to target/run/NAME.log.
standin() {
    local name=$1 main=$2; shift 2
    java -cp "$JAR" -Dloader.main="$main" org.springframework.boot.loader.PropertiesLauncher "$@" \
        > "target/run/$name.log" 2>&1 &
    echo $! > "target/run/$name.pid"
}
standin bonnie org.cyberix.wifi.customer.standin.bonnie.BonnieStandIn 9070
standin jobs org.cyberix.softwlc.jobs.standin.JobsStandInServer 9696
standin portal org.cyberix.wifi.customer.standin.portal.PortalStandIn 9092 admin:admin

exec java -jar "$JAR" --wifi.cab.config.dir="$PWD/${WIFI_CAB_CONFIG:-config}" --wifi.cab.production.dir="$PWD/production" "$@"
