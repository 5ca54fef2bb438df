#!/bin/sh
# Sends the calendar named on the first line of the request, after an empty line
dir=${CAL_DIR:-../../../../calendars}
read -r name
echo "Content-type: text/plain"
echo
echo
cat "$dir/$name"
