#!/usr/bin/env bash
# Installs Debian's Prometheus when missing and starts it on 127.0.0.1:9090 with config/prometheus.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v prometheus >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends prometheus
fi
if ! curl -sf http://127.0.0.1:9090/-/ready >/dev/null 2>&1; then
    mkdir -p target/run/prometheus
    nohup prometheus --config.file=config/prometheus/prometheus.yml --web.listen-address=127.0.0.1:9090 \
        --storage.tsdb.path=target/run/prometheus > target/run/prometheus.log 2>&1 &
    for _ in $(seq 1 30); do curl -sf http://127.0.0.1:9090/-/ready >/dev/null 2>&1 && break; sleep 1; done
fi
