package isi.technology.navigator;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.Model.Order.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Static helpers shared by the screens: formatting of the server's timestamps, distance checks,
 * rounding, HTML text, e-mail and network checks, icon tint, image loading, saving a signature
 * view as a PNG file, the pulsing marker and the chat sound.
 */
public class ISIHelper {

    /**
     * The server's timestamp form, e.g. "2020-05-20T14:30:00-0400"; the same pattern the API's
     * Gson uses. Timestamps are shown in the device's time zone.
     */
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Reads a server timestamp. Fractional seconds are dropped, and a "Z" or "+hh:mm" offset is
     * turned into the "+hhmm" form of the pattern. An unparsable value throws
     * IllegalArgumentException.
     */
    private static Date parseServerDate(String date) {
        // Example: "2020-05-20T14:30:00.123Z" becomes "2020-05-20T14:30:00+0000", and "...-04:00"
        // becomes "...-0400". A null date throws NullPointerException here.
        String value = date.replaceFirst("\\.\\d+", "")
                .replaceFirst("Z$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try {
            // SimpleDateFormat is not thread-safe, so each call makes its own. Locale.US keeps
            // digits and month and day names in English on any device.
            return new SimpleDateFormat(SERVER_DATE_TIME, Locale.US).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String format(String date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(parseServerDate(date));
    }

    /**
     * Now, in the server's timestamp form, for the action_time of requests.
     */
    public static String getCurrentDateTime() {
        // The offset is the device's, without a colon, e.g. "2020-05-20T14:30:00-0400".
        return new SimpleDateFormat(SERVER_DATE_TIME, Locale.US).format(new Date());
    }

    /**
     * Day of a timestamp, e.g. "05/20/2020"; equal days give equal strings.
     */
    public static String getDate(String date) {
        // The day is taken in the device's time zone. In UTC-4, "2020-05-21T02:00:00+0000" gives
        // "05/20/2020".
        return format(date, "MM/dd/yyyy");
    }

    /**
     * Day of an order's time for the order screen, e.g. "Wed, May 20, 2020".
     */
    public static String getDateOrder(String date) {
        return format(date, "EEE, MMM d, yyyy");
    }

    /**
     * 24-hour clock time of a timestamp, e.g. "14:30".
     */
    public static String getTime(String date) {
        return format(date, "HH:mm");
    }

    /**
     * 12-hour clock time of a timestamp, e.g. "2:30 PM".
     */
    public static String get12hTime(String date) {
        return format(date, "h:mm a");
    }

    /**
     * The street line of an address: the text before its first comma, e.g. "12 Main St" from
     * "12 Main St, Brooklyn, NY 11201, USA".
     */
    public static String getAddress(String address) {
        // An address without a comma comes back whole, trimmed. One that starts with a comma gives
        // "".
        return address.split(",")[0].trim();
    }

    public static Spanned getHtmlText(String html) {
        // FROM_HTML_MODE_LEGACY keeps the behaviour of the one-argument form, which is deprecated
        // from N on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * True when the two points are no more than the given distance apart, in metres.
     */
    public static boolean isInLocation(double lat1, double lng1, double lat2, double lng2, double diameter) {
        float[] distance = new float[1];
        // distanceBetween puts the distance in metres in distance[0]. A distance equal to the
        // limit counts as inside, so a limit of 0 matches only the same point.
        Location.distanceBetween(lat1, lng1, lat2, lng2, distance);
        return distance[0] <= diameter;
    }

    /**
     * Rounds to two decimals, e.g. 12.345 gives 12.35.
     */
    public static double DoubleRound(double value) {
        // A half rounds towards positive infinity, e.g. -0.125 gives -0.12.
        return Math.round(value * 100.0) / 100.0;
    }

    public static boolean checkEmail(String email) {
        // The whole string must match. A null email throws NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean checkInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Tints the icon of an ImageView with the colour.
     */
    public static void imageIconColor(ImageView imageView, int color) {
        // SRC_IN keeps the icon's shape (its alpha) and replaces all its colours. setImage clears
        // this filter before showing a photo.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private static Observable<Bitmap> loadBitmap(final String url) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Runs on the io scheduler, and the result is delivered on the main thread, where
                // views may be changed. Data that is not an image decodes to null. fromCallable
                // turns that null into an error, so LOAD_ERROR receives it and the view is not
                // touched.
                InputStream stream = new URL(url).openStream();
                try {
                    return BitmapFactory.decodeStream(stream);
                } finally {
                    stream.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Errors are only printed. Without an error consumer, RxJava would pass them to its global
     * error handler.
     */
    private static final Consumer<Throwable> LOAD_ERROR = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            throwable.printStackTrace();
        }
    };

    /**
     * Downloads the image in the background and shows it as a round avatar. A failed download
     * leaves the view as it was.
     */
    public static void setImage(final Activity activity, final ImageView imageView, String url) {
        loadBitmap(url).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                drawable.setCircular(true);
                // The tint is cleared so a colour filter left from a tinted icon does not colour
                // the photo.
                imageView.clearColorFilter();
                imageView.setImageDrawable(drawable);
            }
        }, LOAD_ERROR);
    }

    /**
     * Downloads the image in the background and shows it as it is. A failed download leaves the
     * view as it was.
     */
    public static void setImageSimple(Context context, final ImageView imageView, String url) {
        loadBitmap(url).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                imageView.setImageBitmap(bitmap);
            }
        }, LOAD_ERROR);
    }

    /**
     * File name for an order's signature, e.g. "order_25_1589990000000.png".
     */
    public static String createFileNameSignatureForOrder(Order order) {
        // The millisecond time keeps repeated signatures of one order from overwriting each other.
        return "order_" + order.getId() + "_" + System.currentTimeMillis() + ".png";
    }

    /**
     * Draws the view (the signature) on white and writes it as a PNG to the app's external files
     * folder + dir + name. An empty name gets a time-based one. Returns null if writing fails.
     */
    public static File obtainBitmap(Context context, View view, String dir, String name) {
        // dir is joined as plain text, so it needs a leading separator, e.g. "/signatures".
        File folder = new File(context.getExternalFilesDir(null) + dir);
        // The result is not checked. An existing folder is fine, and a folder that cannot be made
        // shows up as the IOException below.
        folder.mkdirs();
        File file = new File(folder, name.isEmpty() ? "signature_" + System.currentTimeMillis() + ".png" : name);

        // createBitmap throws IllegalArgumentException for a width or height of 0, so the view
        // must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes down first because PNG keeps alpha. Without it, unpainted parts of the
        // signature would be transparent.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A filled circle of the colour that keeps growing and fading, filling its parent.
     */
    public static View getPulsar(Context context, int color) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        view.setBackground(circle);

        // The pulse runs while the circle is shown and stops when it is removed (a removed view
        // still running a view Animation would be drawn, and redrawn, forever).
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        // Each 1500 ms pulse grows from 0.2 to full size while fading from opaque to clear, then
        // starts again at 0.2.
        pulse.setDuration(1500);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                pulse.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                pulse.cancel();
            }
        });
        return view;
    }

    /**
     * Plays the new-message sound once.
     */
    public static void playChatRingtone(Context context) {
        // Each call gets its own player, so it neither stops nor is stopped by other ISIRingtone
        // sounds. The player is released after its single play.
        new ISIRingtone(context).playRingtone(R.raw.bell_sound, 1);
    }
}
