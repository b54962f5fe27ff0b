#!/usr/bin/env bash
# Starts or stops the local news server (INN from Debian) on localhost:119, with the group
# alt.binaries.pictures.test ready. Run as root: bash scripts/news-server.sh start|stop
set -e
case "$1" in
start)
	export DEBIAN_FRONTEND=noninteractive
	if ! command -v ctlinnd >/dev/null; then
		apt-get update -qq
		apt-get install -y -qq inn2 || true   # postinst fails the first time (no FQDN)
	fi
	C=/etc/news/inn.conf
	sed -i -e 's/^#\?domain:.*/domain: localdomain/' \
	       -e 's/^#\?pathhost:.*/pathhost: news.localdomain/' \
	       -e 's/^#\?fromhost:.*/fromhost: localhost.localdomain/' \
	       -e 's/^#\?server:.*/server: localhost/' \
	       -e 's/^#\?doinnwatch:.*/doinnwatch: false/' $C
	grep -q '^doinnwatch:' $C || echo 'doinnwatch: false' >> $C
	sed -i '/^peer ME {/,/^}/s/^\([^#]\)/#\1/' /etc/news/incoming.conf
	dpkg --configure -a
	install -d -o news -g news /run/news
	if ! ctlinnd -t 2 mode >/dev/null 2>&1; then
		rm -f /run/news/*.pid   # left by a machine that stopped with the server running
		su news -s /bin/sh -c /usr/lib/news/bin/rc.news > /tmp/rc.news.log 2>&1
	fi
	for i in $(seq 30); do ctlinnd -t 2 mode >/dev/null 2>&1 && break; sleep 0.5; done
	ctlinnd -t 2 mode >/dev/null
	ctlinnd newgroup alt.binaries.pictures.test y || true
	;;
stop)
	ctlinnd -t 10 shutdown done || true
	while [ -f /run/news/innd.pid ] && kill -0 "$(cat /run/news/innd.pid)" 2>/dev/null; do sleep 0.5; done
	;;
*) echo "usage: $0 start|stop"; exit 2 ;;
esac
