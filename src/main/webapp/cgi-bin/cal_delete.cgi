#!/bin/sh
# Removes the calendar named on the first line of the request
dir=${CAL_DIR:-../../../../calendars}
read -r name
rm "$dir/$name" || exit 1
echo "Content-type: text/plain"
echo
