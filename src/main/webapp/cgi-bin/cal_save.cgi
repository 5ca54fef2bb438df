#!/bin/sh
# Keeps the lines after the name on the first line of the request under that name
dir=${CAL_DIR:-../../../../calendars}
read -r name
mkdir -p "$dir"
cat > "$dir/$name" || exit 1
echo "Content-type: text/plain"
echo
