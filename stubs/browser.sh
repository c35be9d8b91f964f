#!/bin/sh
# Stand-in for a web browser (a host program, not part of Wellarex): it opens nothing, it only
# records each address it is asked to open: prints it and appends it to $WELLAREX_BROWSER_LOG.
echo "$1"
echo "$1" >> "${WELLAREX_BROWSER_LOG:-/tmp/wellarex-browser.log}"
