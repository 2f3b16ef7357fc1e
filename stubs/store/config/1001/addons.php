{
  "status": "ok",
  "backgroundColor": "#141428",
  "rss": "http://login.provider.example/rss.xml",
  "icons": {
    "logo": "http://login.provider.example/images/logo.png",
    "background": "http://login.provider.example/images/background.png"
  },
  "version": "1.0",
  "apk": "http://login.provider.example/apps/store.apk",
  "apps": [
    {"id": "com.example.notes", "name": "Notes", "version": "2.1", "version_code": "21", "size": "1 MB", "added_date": "1785542400", "description": "Write and keep notes.", "icon": "http://login.provider.example/images/icon_notes.png", "url": "http://login.provider.example/apps/notes.apk"},
    {"id": "com.example.clock", "name": "Clock", "version": "1.4", "version_code": "14", "size": "2 MB", "added_date": "1785628800", "description": "Alarms and a stopwatch.", "icon": "http://login.provider.example/images/icon_clock.png", "url": "http://login.provider.example/apps/clock.apk"}
  ]
}
