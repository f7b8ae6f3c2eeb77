package app.logging

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.Shape
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.common.BuildInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException

/**
 * Prefix for all log tags
 */
private const val LOG_PREFIX = "FLILOG";
const val EMPTY_TAG =""
const val EMPTY_MESSAGE =""


/**
 * Draws a debug border and label on every child view that has an id
 */
fun View.debugLayout(){
  if (!BuildInfo.isDebuggable()) return
  getIdentifiedChildren().forEach() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      it.foreground = it.createBorderDrawable()
    }
  }
}

fun View.getIdentifiedChildren(): ArrayList<View> {
  val viewGroup = this as ViewGroup
  val children: ArrayList<View> = ArrayList()
  for (i in 0 until viewGroup.childCount) {
    val child = viewGroup.getChildAt(i)
    if (child is ViewGroup) {
      children.addAll(child.getIdentifiedChildren())
    }

    if (child.id != -1) {
      children.add(child)
    }
  }
  return children
}

/**
 * Convert to lines - used for message chunking
 */
private fun Any?.toLogLines():List<String> {
  val result = when (this) {
    is String -> this.toString()
    Int, Double -> this.toString()
    else -> try {
      val gson = com.google.gson.Gson()
      // Convert the object to a JSON string
      gson.toJson(this)?: EMPTY_MESSAGE
    }
    catch (e :Exception) {
      "LocalDebug error to convert Json: ${e.message}"
    }
  }

  return result.splitIntoChunks()

}



fun View.createBorderDrawable(): LayerDrawable {
      //make the box
        val border = ShapeDrawable(RectShape())
        val p = border.paint
        p.color = -0x10000
        border.paint.run {
          style = Paint.Style.STROKE
          strokeWidth = 3f
        }
        val width = border.intrinsicWidth


        val parentView = parent as View
        val className = this.javaClass.simpleName.replace("AppCompat", "");
        val id = this.resources.getResourceEntryName(this.id)

        val debugText = "${this.width}" + "${this.height}"

       val lineOffset = if ((parentView.height == this.height)) 15f else 0f
       val horiziontalAlign = HorizontalAlign.Center
       val verticalAlign = VerticalAlign.Top


        val textDrawable = object : Shape() {
          override fun draw(canvas: Canvas, paint: Paint) {

            paint.apply {
              color = Color.BLUE
              textSize = 15f
              val x =  when(horiziontalAlign) {
                HorizontalAlign.Left -> 10f
                HorizontalAlign.Center -> canvas.width / 2f - 20f
                HorizontalAlign.Right -> canvas.width - 100f
              }

              val y = when(verticalAlign) {
                VerticalAlign.Top -> 25f + lineOffset
                VerticalAlign.Center -> canvas.height/2f + lineOffset
                VerticalAlign.Bottom -> canvas.height.toFloat() - lineOffset
              }

              canvas.drawText("${className}/${id}", x, y, paint)

                color = Color.RED

              canvas.drawText(debugText, canvas.width - 100f, (canvas.height/2f )+ lineOffset, paint)
            }
          }

        }

        textDrawable.height
        val textShape = ShapeDrawable(textDrawable)
        return LayerDrawable(arrayOf(border, textShape))

}


fun createLogcatFile(context: Context): File {
  val file = File(context.cacheDir, "logcat_${System.currentTimeMillis()}.txt")
  try {
    Runtime.getRuntime().exec("logcat -f ${file.absolutePath}")
  } catch (e: IOException) {
    e.printStackTrace()
  }
  return file
}

/**
 * Builds a dynamic trace tag with relevant stack information.
 */
private fun buildTraceTag(): String = with(LogSettings.debug ?: LogcatDebug()) {
  val caller = findCallerElement()
  val location = caller.formatLocation()
  when (level) {
    4 -> "$location :: ${caller?.methodName}"
    3 -> "${caller.getClassPath()}/$location :: $${caller.getSimpleCallSite()}"
    else -> "USE YOUR FORMAT"
  } + " => "
}

/**
 * Filters and finds the caller's stack trace element, returning `null` if not found.
 */
private fun findCallerElement(): StackTraceElement? {
  return Thread.currentThread().stackTrace
    .filter { it.className.startsWith("tv.floatleft") }
    .find { it.fileName != "LogcatDebug.kt" }
}


/**
 * Maps color names to their corresponding ANSI codes.
 */
private fun colorCode(colorName: String) = when (colorName) {
  "red" -> 1
  "green" -> 2
  "yellow" -> 3
  "blue" -> 4
  "purple" -> 5
  "cyan" -> 6
  "white" -> 7
  else -> 0
}

/**
 * Returns ANSI style code for text styles.
 */
private fun getTextStyle(style: String) = when (style) {
  "bold" -> ""
  "underline" -> ""
  else -> ""
}

/**
 * Formats the line number to include a clickable link if enabled.
 */
private fun StackTraceElement?.formatLocation(): String {
  val location = "${this?.fileName}:${this?.lineNumber}"
  return if ((LogSettings.debug ?: LogcatDebug()).link) "($location)" else location
}

/**
 *  Function to log a message also prefixing with STACKLINE
 */
fun Any.logfli(TAG:String = EMPTY_TAG,  priority: Int = Log.DEBUG){
  val usetag = buildTag(TAG).run {
    if (this.length > 23) substring(0,22) else this
  }

  //stack trace only in debugger
  val traceTag = if (BuildInfo.isDebuggable()) buildTraceTag() else EMPTY_TAG;
  val lines = this.toLogLines();
  if (arrayOf(Log.INFO, Log.ERROR).contains(priority) || BuildInfo.isDebuggable()) { //always print info and errors in release
    when (lines.size) {
      1 -> Log.println(priority, usetag, "$traceTag${lines[0]}")
      else -> {
        Log.println(priority, usetag, traceTag + "\n" + lines[0])
        lines.forEachIndexed { index, elem ->
          if (index > 0) {
            Log.println(priority, usetag, elem)
          }
        }
      }
    }
  }

}

/**
 * Split long data into chunks for pretty printing to the logs
 */
private fun String.splitIntoChunks(): List<String> {
  val chunkSize = 2000 // Maximum size of each chunk
  val chunks = mutableListOf<String>()

  for (i in 0..length / chunkSize) {
    val start = i * chunkSize
    val end = minOf((i + 1) * chunkSize, length)
    chunks.add(substring(start, end))
  }

  return chunks
}


/**
 * ** Console only**
 * Prints the current stack trace, outermost call first, limited to the app's own classes when traceInstance is set
 */
fun logTrace(TAG: String = EMPTY_TAG, traceInstance:Boolean=true){
  if (!BuildInfo.isDebuggable()) return

  val prefix = if (traceInstance) "tv.floatleft" else ""

  Thread.currentThread().stackTrace
    .filter { it.className.startsWith(prefix) && it.className.contains("LogcatDebugKt").not() }
    .toMutableList()
    .asReversed()
    .forEachIndexed { index, element ->

      if (index == 0) println(buildTag(TAG) + " :: START TRACE HERE")
      val callSite = "${element.getClassPath()}/${element.fileName} :: ${element.getSimpleCallSite()} :: ${element.formatLocation()}"
      println(buildTag(TAG) + " :: --> " + callSite)
    }

  println(buildTag(TAG) + " :: END TRACE HERE")

}

/**
 *  **Console only**
 *  Print a key/value pair
 */
fun logPair(value:Any?, key:String? = null){
  if (!BuildInfo.isDebuggable()) return;

  val traceTag = buildTraceTag();
  val vLines = (value ?: EMPTY_MESSAGE).toLogLines();
  val kLines = (key ?: EMPTY_TAG).toLogLines();

  when (vLines.size) {
      1 -> println("${buildTag(EMPTY_TAG)} => $traceTag ${vLines[0]} ${kLines.first()}")
      else -> {
        println("${buildTag(EMPTY_TAG)} => $traceTag \n" + vLines[0]+ " " + kLines.first())
        vLines.forEachIndexed { index, elem ->
          if (index > 0) {
           println(elem + "\n\n")
          }
        }
      }
    }
}


/**
 * Add a DEBUG label to indicate we are here, using the static prefix
 */
fun String.logline()  {
  val caller = findCallerElement()
  println("${buildTag(EMPTY_TAG)} ${caller.formatLocation()}:${caller?.methodName} ${this.take(100)}")
}



/**
 * Set style, foreground and background
 */
fun buildStyleString(background: String = "", style: String = "", foreground: String = ""): String {
  val boldValue = getTextStyle(style)
  val foregroundValue = ";10" + colorCode(foreground)
  val backgroundValue = ";9" + colorCode(background)
  return "${boldValue}${foregroundValue}${backgroundValue}"
}


/**
 * Returns a printable string with the call site of the instance - the class name and calling method
 */
fun StackTraceElement?.getSimpleCallSite():String{
  val className = this?.className
  val rawClazz = if (this != null && className != null)
    className.split(".").last().replace("$1", "").split(*charArrayOf()).joinToString(" -> ")
  else null;

    return "${rawClazz?.plus(" -> ")}${this?.methodName}"
}
/**
 * Returns a printable string with the instance and directory
 */
fun StackTraceElement?.getClassPath(): String? {
  return (this?.className?.split(*charArrayOf())?.firstOrNull() ?: this?.className)
    ?.replace('.','/')
    ?.replace("tv/floatleft/flicore","CORE")
    ?.replace("tv/floatleft/flicast","CLIENT")
    ?.split("/")
    ?.drop(1)
    ?.joinToString("/")
}


/**
 * Pretty format json for copy/paste
 */
fun String.prettyJson(): String{
  val json = JsonParser.parseString(this).asJsonObject


  // Convert it to a pretty-printed JSON string
  val gson: Gson = GsonBuilder().setPrettyPrinting().create()
  return  gson.toJson(json)
}

fun buildTag(tag: String): String {
  return if (tag.isNotEmpty()) LOG_PREFIX + ":" + tag else LOG_PREFIX
}

/**
 * Logs one message line under the default tag.
 */
fun logMessage(message: String) = message.logfli()

/**
 * The call forms other files use for [logfli]: logPrint(message, tag, priority),
 * message.logPrint(tag), logMessage(message, tag) and logWithLevel(message, tag).
 */
fun logPrint(message: Any?, tag: String = EMPTY_TAG, priority: Int = Log.DEBUG) = (message ?: "null").logfli(tag, priority)

fun String.logPrint(tag: String = EMPTY_TAG, priority: Int = Log.DEBUG) = logfli(tag, priority)

fun logMessage(message: Any?, tag: String = EMPTY_TAG) = logPrint(message, tag)

fun logWithLevel(message: Any?, tag: String = EMPTY_TAG) = logPrint(message, tag)
