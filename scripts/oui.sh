#!/usr/bin/env bash
# Builds the MAC-vendor table that VendorContainer reads, /usr/share/oui-base/oui-small.txt: one line
# "00-22-72 Vendor" per OUI (the first word of the maker's name), from Debian's ieee-data oui.txt.
set -euo pipefail
OUT=/usr/share/oui-base/oui-small.txt
SRC=/usr/share/ieee-data/oui.txt
[ -s "$OUT" ] && exit 0
if [ ! -f "$SRC" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y ieee-data
fi
mkdir -p "$(dirname "$OUT")"
tr -d '\r' < "$SRC" | awk -F'\t+' '/\(hex\)/ { split($1, oui, " "); split($2, name, " ");
    sub(/[.,;]+$/, "", name[1]); if (name[1] != "") print oui[1], name[1] }' > "$OUT.tmp"
mv "$OUT.tmp" "$OUT"
