/*
 * Loads images into ImageViews with Glide through one lazily created instance. Each public load
 * returns without doing anything when the context is null, the context is a destroyed activity, or
 * the url is empty; for a gif it returns when the resource id is not positive. The bitmap loads
 * then take RequestOptions from an initOptions overload: full source size, memory cache kept on
 * (isSkipMemoryCache returns false), disk cache ALL, plus an optional transformation and
 * placeholder images. Cache clearing runs on the calling thread for memory and on a new thread for
 * disk.
 */
package com.solvivel.app.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class ImageLoader private constructor(){
    companion object {
        /**
         * Created on the first read of instance and reused after that.
         */
        private var mInstance :ImageLoader? = null
        val instance: ImageLoader
            get() {
                if (mInstance == null) {
                    mInstance = ImageLoader()
                }
                return mInstance!!
            }
    }

    /**
     * @param context 上下文
     * @param url 图片的路径
     * @param imageView 加载图片的view
     */
    fun loadImage(context: Context?, url: String?, imageView: ImageView){
        if(context==null){
            return
        }
        // Glide.with throws for a destroyed activity, so isAvailable filters that case out first.
        if(!isAvailable(context)){
            return
        }
        if(TextUtils.isEmpty(url)){
            return
        }
        val options = initOptions()
        Glide.with(context).asBitmap().load(url).apply(options).into(imageView)
    }

    /**
     * @param error 加载中及失败时显示的图片
     */
    fun loadImage(context: Context?, url: String?, imageView: ImageView,error : Int){
        if(context==null){
            return
        }
        if(!isAvailable(context)){
            return
        }
        if(TextUtils.isEmpty(url)){
            return
        }
        val options = initOptions()
        // The same drawable shows while loading and on failure; the options applied after it set
        // neither.
        Glide.with(context).asBitmap().load(url).placeholder(error).error(error).apply(options).into(imageView)
    }

    /**
     * @param imageView 加载圆形图片的view
     */
    fun loadCircleImage(context: Context?, url: String?, imageView: ImageView){
        if(context==null){
            return
        }
        if(!isAvailable(context)){
            return
        }
        if(TextUtils.isEmpty(url)){
            return
        }
        // CircleCrop crops the decoded bitmap to a circle.
        val options = initOptions(CircleCrop())
        Glide.with(context).asBitmap().load(url).apply(options).into(imageView)
    }

    /**
     * @param imageView 加载圆角图片的view
     */
    fun loadRoundImage(context: Context?, url: String?, round : Int, imageView: ImageView,placeholder:Int,fallback:Int,error:Int){
        if(context==null){
            return
        }
        if(!isAvailable(context)){
            return
        }
        if(TextUtils.isEmpty(url)){
            return
        }
        // RoundedCorners uses round as the corner radius in pixels.
        val options = initOptions(RoundedCorners(round),placeholder,fallback, error)
        Glide.with(context).asBitmap().load(url).apply(options).into(imageView)
    }

    /**
     * @param imageView 加载gif图片的view
     */
    fun loadGif(context: Context?, res: Int, imageView: ImageView){
        if(context==null){
            return
        }
        if(!isAvailable(context)){
            return
        }
        // Resource ids are positive, so 0 or a negative value counts as no resource.
        if(res<=0){
            return
        }
        // RESOURCE keeps the decoded gif in the disk cache instead of the raw source.
        Glide.with(context).asGif().load(res).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView)
    }

    /**
     * 判断上下文
     */
    private fun isAvailable(context : Context?):Boolean{
        if (context == null) {
            return false
        }
        // An Application context lives as long as the process, so it counts as usable.
        if (context is Application) {
            return true
        }
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older versions any activity
        // counts as available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context is FragmentActivity) {
                return !context.isDestroyed
            }
            if (context is Activity) {
                return !context.isDestroyed
            }
        }
        // Other contexts, such as a service, are treated as available.
        return true
    }

    /**
     * 初始化Glide配置
     */
    private fun initOptions(): RequestOptions {
        // SIZE_ORIGINAL decodes at the image's full pixel size instead of the ImageView's size;
        // ALL caches both the source and the decoded result on disk.
        return RequestOptions()
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .skipMemoryCache(isSkipMemoryCache())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    private fun initOptions(transformation: BitmapTransformation): RequestOptions {
        return RequestOptions()
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .transform(transformation)
            .skipMemoryCache(isSkipMemoryCache())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * Only this overload sets placeholder, fallback and error images, used by loadRoundImage.
     */
    private fun initOptions(transformation: BitmapTransformation, placeholder:Int, fallback:Int, error:Int): RequestOptions {
        return RequestOptions()
            .transform(transformation)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .skipMemoryCache(isSkipMemoryCache())
            .placeholder(placeholder)
            .fallback(fallback)
            .error(error)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * 清除内存缓存
     */
    fun clearMemory(context: Context?) {
        if (context == null) return
        // Glide requires clearMemory on the main thread.
        Glide.get(context).clearMemory()
    }


    /**
     * 清除磁盘缓存
     */
    fun clearDiskCache(context: Context?) {
        if (context == null) return
        // Glide forbids clearDiskCache on the main thread, so it runs on a new thread that is not
        // joined and the method returns before clearing ends.
        Thread(Runnable { Glide.get(context).clearDiskCache() }).start()
    }

    /**
     * 是否禁用内存缓存，这里默认false,可以根据项目去修改设置
     */
    private fun isSkipMemoryCache(): Boolean {
        // Always false, so every RequestOptions built here keeps the memory cache enabled.
        return false
    }

}
