#!/bin/sh
# Cal's calendar list: the names of the calendars kept in CAL_DIR, one a line
dir=${CAL_DIR:-../../../../calendars}
echo "Content-type: text/plain"
echo
ls "$dir" 2>/dev/null
