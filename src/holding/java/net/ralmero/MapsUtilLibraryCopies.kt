// Copies of library internals moved out of MapsUtil.kt (Material theme helpers, the Maps SDK
// creator loading, okio/okhttp helpers). They need renamed library types the build lacks, and
// nothing in the app calls them, so they stay out of the build (README).
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import androidx.annotation.AttrRes
import c3.p_2
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.MapsInitializer.Renderer
import com.google.android.gms.maps.model.RuntimeRemoteException
import examples.x_2
import java.io.Closeable
import java.io.Serializable
import java.lang.reflect.Method
import java.util.Collections
import java.util.Locale

/**
 * Subclasses must implement the abstract hooks. The open members default to false, null or no
 * action, so overriding them is optional.
 */
abstract class MapsUtilLibraryCopies
{
    abstract fun setMapVisible( state : Boolean )
    abstract fun getHostContext( ) : Context
    abstract fun getMode( ) : Int
    abstract fun handleKeyEvent( keyCode : Int , event : KeyEvent ) : Boolean
    abstract fun isReady( ) : Boolean
    abstract fun setPosition( popup : x_2 , x : Float , y : Float )
    abstract fun invalidateMenu( )
    open fun handleKeyUp( event : KeyEvent ) : Boolean = false
    open fun onPrepare( ) { }
    open fun isSearchEnabled( ) : Boolean = false
    open fun isInteractive( ) : Boolean = false
    open fun isZoomable( ) : Boolean = false
    open fun createActionMode( callback : a7.b_2 ) : j.a_2? = null
    abstract fun setCompassEnabled( state : Boolean )
    abstract fun setMyLocationEnabled( state : Boolean )
    abstract fun setTitle( title : CharSequence )

    companion object
    {
        // Holds the cached module context. resolveContext fills it, and getCreator clears it to
        // force a reload of the legacy module.
        @JvmField
        var appContext : Context? = null
        @JvmField
        var initialized = false
        // Holds the cached creator. getCreator builds it on the first call and returns the same
        // object on every later call.
        @JvmField
        var creator : p3.c_2? = null
        @JvmField
        var reflectedMethod : Method? = null

        // Returns null when the theme has no value for attrId. The true argument makes
        // resolveAttribute follow references through to their final value.
        @JvmStatic
        fun resolveThemeAttribute( context : Context , attrId : Int ) : TypedValue?
        {
            var resolvedAttribute : TypedValue? = TypedValue( )

            val resolved = context.theme.resolveAttribute( attrId , resolvedAttribute , true )
            if( ! resolved ) resolvedAttribute = null

            return resolvedAttribute
        }

        // Any non-zero data counts as true. A missing attribute, or a value whose type is not
        // boolean, gives defolt.
        @JvmStatic
        fun getThemeBoolean( context : Context , @AttrRes attrId : Int , defolt : Boolean ) : Boolean
        {
            val tv = resolveThemeAttribute( context , attrId )
            return if( tv != null && tv.type == TypedValue.TYPE_INT_BOOLEAN ) tv.data != 0 else defolt
        }

        // Works like resolveThemeAttribute, but a missing value makes require throw
        // IllegalArgumentException. The message names callingClass and the attribute's resource
        // name.
        @JvmStatic
        fun requireThemeAttribute( @AttrRes attrId : Int , context : Context , callingClass : String ) : TypedValue
        {
            val resolvedAttribute = resolveThemeAttribute( context , attrId )
            require( resolvedAttribute != null )
            {
                "$callingClass requires a value for the ${context.resources.getResourceName( attrId )} attribute to be set in your app theme. " +
                "You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant)." ;
            }
            return resolvedAttribute
        }

        // Returns appContext when it is already set. Otherwise it tries three sources in order:
        // the renderer's module (legacy for Renderer.LEGACY, core for anything else including
        // null), then the generic maps_dynamite module, then the Google Play services package
        // context.
        @JvmStatic
        fun resolveContext( context : Context , renderer : Renderer? ) : Context
        {
            val current = appContext
            if( current == null )
            {
                val packageName = if( renderer == Renderer.LEGACY ) "com.google.android.gms.maps_legacy_dynamite"
                else "com.google.android.gms.maps_core_dynamite"

                val loaded : Context? = try {
                    j3.c_2.a( context , j3.c_2.b , packageName ).a
                } catch( e : Exception ) {
                    // Before the package-context fallback, the generic maps_dynamite module gets
                    // one retry.
                    if( packageName != "com.google.android.gms.maps_dynamite" )
                    {
                        try {
                            Log.d( "g" , "Attempting to load maps_dynamite again." )
                            j3.c_2.a( context , j3.c_2.b , "com.google.android.gms.maps_dynamite" ).a
                        } catch( e2 : Exception ) {
                            Log.e( "g" , "Failed to load maps module, use pre-Chimera" , e2 )
                            // fall back to the Google Play services package context
                            try {
                                // CONTEXT_INCLUDE_CODE gives the returned context a class loader
                                // for that package's code, and loadDynamite depends on that
                                // loader. NameNotFoundException gives null.
                                context.createPackageContext( "com.google.android.gms" , Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY )
                            } catch( ex : PackageManager.NameNotFoundException ) { null }
                        }
                    } else {
                        Log.e( "g" , "Failed to load maps module, use pre-Chimera" , e )
                        try {
                            context.createPackageContext( "com.google.android.gms" , Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY )
                        } catch( ex : PackageManager.NameNotFoundException ) { null }
                    }
                }
                // The result is stored before the null check. A failed load therefore leaves
                // appContext null, and the next call tries again.
                appContext = loaded
                if( loaded == null )
                {
                    throw RuntimeException( "Unable to load maps module, maps container context is null" )
                }
                return loaded
            }
            return current
        }

        // Loads CreatorImpl through the module context's class loader and creates it with its
        // no-argument constructor. Each of the three caught reflective failures is turned into an
        // IllegalStateException that carries the class name and the cause.
        @JvmStatic
        fun loadDynamite( context : Context , renderer : Renderer? ) : p3.c_2
        {
            Log.i( "g" , "Making Creator dynamically" )
            val proxyAdapter = resolveContext( context , renderer ).classLoader
            val proxyImpl = try
            {
                p_2.b( proxyAdapter )
                val clazz = proxyAdapter.loadClass( "com.google.android.gms.maps.internal.CreatorImpl" )
                try
                {
                    clazz.newInstance()
                } catch( e : InstantiationException )
                {
                    throw IllegalStateException( "Unable to instantiate the dynamic class " + clazz.name , e )
                } catch( e : IllegalAccessException )
                {
                    throw IllegalStateException(
                        "Unable to call the default constructor of " + clazz.name , e
                    )
                }
            } catch( e : ClassNotFoundException )
            {
                throw IllegalStateException(
                    "Unable to find dynamic class com.google.android.gms.maps.internal.CreatorImpl" ,
                    e
                )
            }

            // The `as IBinder?` cast throws ClassCastException when the created object is not an
            // IBinder.
            val binder = proxyImpl as IBinder?
            if( binder == null )
            {
                throw RuntimeException( "Unable to load maps module, IBinder for com.google.android.gms.maps.internal.CreatorImpl is null" )
            }
            // queryLocalInterface returns the binder's own implementation for that descriptor if
            // it has one. If that implementation is already a p3.c_2 it is returned as is;
            // otherwise the binder is wrapped in a new p3.c_2 with the same descriptor.
            val localInterface = binder.queryLocalInterface( "com.google.android.gms.maps.internal.ICreator" )
            return if( localInterface is p3.c_2 )
            {
                localInterface
            } else
            {
                p3.c_2( binder , "com.google.android.gms.maps.internal.ICreator" , 1 )
            }
        }

        // Only the first call does the work; later calls go straight to the return. That first
        // call checks availability, loads the module, and reads an Int from the reply to call 9.
        // That Int may trigger call 11 with the module context. Finally, call 6 is sent with the
        // module's Resources.
        @JvmStatic
        @Throws( GooglePlayServicesNotAvailableException::class )
        fun getCreator( context : Context ) : p3.c_2
        {
            p_2.b( context )

            // preferredRenderer stays null, so resolveContext picks the core module unless the
            // legacy fallback below passes Renderer.LEGACY.
            var preferredRenderer : Renderer? = null
            Log.d( "g", "preferredRenderer: " + preferredRenderer )

            if( creator == null )
            {
                // Make sure that Google Play services is available.
                val components = a3.f_2.a( context , 13400000 )

                // Any non-zero code counts as unavailable and is passed into the exception.
                if( components != 0 )
                {
                    throw GooglePlayServicesNotAvailableException( components )
                }

                creator = loadDynamite( context , preferredRenderer )

                val needLatestRenderer =
                   try {
                        val proxy = creator!!
                        // The reply parcel is recycled once its Int has been read. RemoteException
                        // is rethrown as the unchecked RuntimeRemoteException.
                        val parcel = proxy.b( proxy.c( ) , 9 )
                        val rendererVersion = parcel.readInt( )
                        parcel.recycle( )
                        rendererVersion
                    } catch( e : RemoteException ) {
                        throw RuntimeRemoteException( e )
                    }

                val packageName = context.packageName
                // Call 11 is sent only when the Int read above is 2 and the app's package differs
                // from one excluded package name.
                if(
                    needLatestRenderer == 2
                    && ! packageName.equals( "com.google.android.apps.photos" )
                )
                {
                    Log.d( "g" , "early loading native code" )
                    try {
                        val proxy = creator!!
                        val cmd = i3.b_2( resolveContext( context , preferredRenderer ) )
                        val parcel = proxy.c( )
                        m3.a_2.b( parcel , cmd )
                        proxy.e( parcel , 11 )
                    } catch( error : UnsatisfiedLinkError ) {
                        Log.w( "g" , "Caught UnsatisfiedLinkError attempting to load the LATEST renderer's native library. Attempting to use the LEGACY renderer instead." )
                        appContext = null
                        creator = loadDynamite( context , Renderer.LEGACY )
                    } catch( e : RemoteException ) {
                        throw RuntimeRemoteException( e )
                    }
                } else {
                    Log.d( "g" , "not early loading native code" )
                }

                // Runs on every first build, including after the legacy fallback, and sends the
                // module's Resources followed by a fixed Int.
                try {
                    val proxy = creator!!
                    val cmd = i3.b_2(
                        resolveContext( context , preferredRenderer ).resources
                    )
                    val parcel = proxy.c( )
                    m3.a_2.b( parcel , cmd )
                    parcel.writeInt( 19020000 )
                    proxy.e( parcel , 6 )
                } catch( e : RemoteException ) {
                    throw RuntimeRemoteException( e )
                }
            }

            return creator!!
        }

        // Upper-cases only the first char with uppercaseChar and leaves the rest as it is. For
        // example, "map view" gives "Map view"; an empty string comes back unchanged.
        @JvmStatic
        fun String.capitalize() : String
        {
            if( isEmpty() ) return this
            val capitalized = this[ 0 ].uppercaseChar()
            val tail = substring( 1 )
            return "$capitalized$tail"
        }

        // Passes only when 0 <= offset <= size and byteCount fits in what remains. Writing the
        // test as size - offset < byteCount avoids the overflow that offset + byteCount could
        // cause. For example, size 10, offset 4, byteCount 7 throws, since 6 < 7.
        @JvmStatic
        fun checkOffsetAndCount(size : Long , offset : Long , byteCount : Long )
        {
            // (offset | byteCount) < 0 means that either one of offset or byteCount are negative.
            if( (offset or byteCount) < 0 || offset > size || size - offset < byteCount )
            {
                throw ArrayIndexOutOfBoundsException( "size=" + size + " offset=" + offset + " byteCount=" + byteCount )
            }
        }

        // The caller must keep both ranges inside their arrays, or the indexing throws
        // ArrayIndexOutOfBoundsException. A byteCount of 0 or less returns true.
        @JvmStatic
        fun regionMatches(
            aOffset : Int , bOffset : Int ,
            byteCount : Int , a : ByteArray , b : ByteArray
        ) : Boolean
        {
            for( i in 0 until byteCount )
            {
                if( a[ i + aOffset ] != b[ i + bOffset ] ) return false
            }
            return true
        }

        // Closes the resource, attaching a failure while closing to the given cause.
        @JvmStatic
        fun closeFinally( closeable : Closeable , cause : Throwable )
        {
            try {
                closeable.close()
            } catch( closeException : Throwable ) {
                // The close failure is not thrown; it is attached to cause as a suppressed
                // exception.
                cause.addSuppressed( closeException )
            }
        }

        // An IntArray is widened element by element into a new LongArray. A LongArray is returned
        // as the same object. Null or any other type gives null.
        @JvmStatic
        fun toLongArrayOrNull( value : Serializable? ) : LongArray?
        {
            if( value is IntArray )
            {
                val result = LongArray( value.size )
                for( i in value.indices )
                {
                    result[ i ] = value[ i ].toLong()
                }
                return result
            }
            if( value is LongArray )
            {
                return value
            }
            return null
        }

        // Parses a media type such as "text/plain; charset=utf-8".
        @JvmStatic
        fun String.toMediaType() : w6.p_2
        {
            // matchAt anchors the type/subtype pattern at index 0, and a failed match throws
            // IllegalArgumentException. Groups 1 and 2 are lowercased with Locale.ROOT, so the
            // result does not depend on the device locale.
            val typeSubtype = w6.p_2.c.matchAt( this , 0 )
                ?: throw IllegalArgumentException( "No subtype found for: \"$this\"" )
            val type = typeSubtype.groupValues[ 1 ].lowercase( Locale.ROOT )
            val subtype = typeSubtype.groupValues[ 2 ].lowercase( Locale.ROOT )
            val parameterNamesAndValues = ArrayList<String>()
            var end = typeSubtype.range.last
            // Each pass matches one parameter starting just after the previous match. The loop
            // ends only by returning at the end of the string or by throwing when a parameter does
            // not match.
            while( true )
            {
                val start = end + 1
                if( start >= length )
                {
                    return w6.p_2( this , type , subtype , parameterNamesAndValues.toTypedArray() )
                }
                val parameter = w6.p_2.d.matchAt( this , start )
                require( parameter != null ) {
                    "Parameter is not formatted correctly: \"${substring( start )}\" for: \"$this\""
                }
                val name = parameter.groups[ 1 ]?.value
                // A match without group 1 consumes its text and adds nothing to the list.
                if( name == null )
                {
                    end = parameter.range.last
                    continue
                }
                val token = parameter.groups[ 2 ]?.value
                // Group 3 is used when group 2 is absent. One pair of single quotes is stripped
                // only when the token is longer than two chars, so 'abc' gives abc while '' stays
                // as it is.
                val value = when
                {
                    token == null -> parameter.groups[ 3 ]!!.value
                    token.startsWith( '\'' ) && token.endsWith( '\'' ) && token.length > 2 -> token.substring( 1 , token.length - 1 )
                    else -> token
                }
                // Names and values go into one flat list in alternating order: name, value, name,
                // value.
                parameterNamesAndValues.add( name )
                parameterNamesAndValues.add( value )
                end = parameter.range.last
            }
        }

        @JvmStatic
        fun String.toMediaTypeOrNull() : w6.p_2?
        {
            // Only IllegalArgumentException becomes null, and that covers both the failed type
            // match and the failed require.
            return try {
                toMediaType()
            } catch( e : IllegalArgumentException ) {
                null
            }
        }

        @JvmStatic
        fun getEmojiConsistencySet() : Set<*> = try {
            @Suppress("DEPRECATION")
            val result = Class.forName("android.text.EmojiConsistency")
                .getMethod("getEmojiConsistencySet")
                .invoke(null)
            if (result == null) {
                Collections.emptySet<Any>()
            } else {
                // A result that is not a Set fails this cast, and the catch below turns that into
                // an empty set. A single entry that is not an IntArray empties the whole set.
                val set = result as Set<*>
                // every entry has to be a code point sequence
                if (set.all { it is IntArray }) set else Collections.emptySet<Any>()
            }
        } catch (t: Throwable) {
            Collections.emptySet<Any>()
        }

        @JvmStatic
        fun ByteArray.toHex() : String {
            val result = StringBuilder(size * 2)
            for (b in this) {
                result.append(String.format("%02x", b))
            }
            return result.toString()
        }

        // Hex form of the value without leading zeros.
        @JvmStatic
        fun toHexString( value : Int ) : String
        {
            // Zero returns early, so the leading-zero trim below never leaves an empty string.
            if( value == 0 ) return "0"
            val digits = n7.b_2.a
            // Nibbles are taken from the highest to the lowest. Masking with 0xf after each signed
            // shift keeps the indexes in 0..15, even for negative values.
            val result = charArrayOf(
                digits[ value shr 28 and 0xf ] ,
                digits[ value shr 24 and 0xf ] ,
                digits[ value shr 20 and 0xf ] ,
                digits[ value shr 16 and 0xf ] ,
                digits[ value shr 12 and 0xf ] ,
                digits[ value shr 8 and 0xf ] ,
                digits[ value shr 4 and 0xf ] ,
                digits[ value and 0xf ]
            )
            var i = 0
            // Skips the leading '0' chars; the string starts at the first other char.
            while( i < result.size && result[ i ] == '0' ) i ++
            return result.concatToString( i , result.size )
        }

    }
}
