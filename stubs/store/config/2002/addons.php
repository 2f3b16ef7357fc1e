{
  "status": "ok",
  "backgroundColor": "#102010",
  "rss": "http://login.provider.example/rss.xml",
  "icons": {
    "logo": "http://login.provider.example/images/logo.png",
    "background": "http://login.provider.example/images/background.png"
  },
  "version": "1.0",
  "apk": "http://login.provider.example/apps/store.apk",
  "apps": [
    {"id": "com.example.weather", "name": "Weather", "version": "3.0", "version_code": "30", "size": "3 MB", "added_date": "1785715200", "description": "The forecast for today.", "icon": "http://login.provider.example/images/icon_clock.png", "url": "http://login.provider.example/apps/notes.apk"}
  ]
}
