// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: only stored by setCacheDiskConverter.
package com.zhouyou.http.cache.converter

class SerializableDiskConverter
