/*
 * Fills a vertical LinearLayout with horizontal rows of equal-weight cells, using ColumnCalculator
 * for the number of columns. Product tiles load their image from assets and can add a label and a
 * favourite toggle. When an action is given, a tap broadcasts the item id, tile view id and row
 * index through LocalBroadcastManager. Nutrient tiles are inflated from a layout and sized from
 * the screen width. Taps pass through ClickGuard and are skipped while the navigator is animating.
 */
package com.zensalor.checkit.util;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.model.BaseItem;
import com.zensalor.checkit.model.ElementContent;
import com.zensalor.checkit.model.FlaggedItem;
import com.zensalor.checkit.myCrops.MyCropsPage;
import com.zensalor.checkit.views.TextViewWithFont;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TileBuilder {

    /**
     * Extra keys for the intent broadcast when a product tile is tapped.
     */
    public static String EXTRA_ITEM_ID = "item_id";
    public static String EXTRA_VIEW_ID = "view_id";
    public static String EXTRA_HORIZ_ID = "horiz_id";
    // number of columns - remove all views from containerLayout - determine cell height - create rows - populate rows
    public static void populateProductTiles(final MainActivity activity, int columnWidthDpiModifier, final LinearLayout containerLayout, List<? extends BaseItem> items, boolean showLabels, boolean favouritesMode, boolean removeMode, final String intentAction) {

        // Example: width 1080 px with a 300 px column gives 4 columns, and cellDimension becomes
        // 270 px, used as the row height so tiles come out square.
        int columns = ColumnCalculator.calculateColumnCount(activity, containerLayout.getWidth(), DeviceUtils.dpToPx(activity, columnWidthDpiModifier));
        final float cellDimension = (float)containerLayout.getWidth() / (float)columns;
        // Views are cleared before the empty check, so an empty list leaves an empty container.
        containerLayout.removeAllViews();

        if (items.size() == 0) {
            return;
        }

        LinearLayout currentRow = createRow(activity, cellDimension, columns);
        containerLayout.addView(currentRow);

        int currentRowIndex = 0;
        int i;

        for (i = 0; i < items.size(); i++) {
            final BaseItem item = items.get(i);
            RelativeLayout tileContainer = createTileContainer(activity);
            final RelativeLayout tile = createImageTile(activity, item, showLabels);
            TextViewWithFont title = createTitle(activity, item);
            // The icon is a quarter of the cell, e.g. 270 / 4 = 67.5, which becomes 67 px.
            final ImageView fav = createFavoriteIcon(activity, item, cellDimension / 4f);

            tileContainer.addView(tile);

            // Only FlaggedItem tiles get a favourite icon, and only in favourites or remove mode.
            // In remove mode the icon shows filled and stays visible only for current favourites,
            // and a hidden yellow selection overlay is stacked on top.
            if (item instanceof FlaggedItem) {
                if (favouritesMode || removeMode) {
                    tileContainer.addView(fav);
                }
                if (removeMode) {
                    fav.setImageResource(R.drawable.icon_faved);
                    if (!AppPreferences.isFavourite(activity, item.getId())) {
                        fav.setVisibility(View.INVISIBLE);
                    }
                    ImageView selected = createBlankImage(activity);
                    selected.setImageResource(R.drawable.selected_item_yellow);
                    selected.setVisibility(View.INVISIBLE);
                    tileContainer.addView(selected);
                }
            }

            if (showLabels) {
                tileContainer.addView(title);
            }

            // Hiding happens after the icon is placed, so logged-out users never see it. Tiles
            // whose icon was not added are unaffected.
            if (!AppPreferences.isLoggedInUser(activity)) {
                fav.setVisibility(View.INVISIBLE);
            }

            currentRow.addView(tileContainer);

            // row index of this tile, taken before a new row is started
            final int rowIndex = currentRowIndex;

            // Example with 4 columns: i = 3 closes row 0 and opens a new row only when a fifth
            // item exists, so exactly 4 items give no empty trailing row.
            if (i % columns == columns - 1 && items.size() > (i + 1)) {
                currentRow = createRow(activity, cellDimension, columns);
                containerLayout.addView(currentRow);
                currentRowIndex++;
            }

            // The broadcast asks the crops screen to reload, which rebuilds the tiles with the new
            // favourite state.
            if (favouritesMode) {
                fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
                            AppPreferences.setFavourite(activity, item.getId(), !AppPreferences.isFavourite(activity, item.getId()));
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MyCropsPage.reloadCropsAction));
                        }
                    }
                });
            }

            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
                        // With a null action, taps still take the click guard but broadcast
                        // nothing.
                        if (intentAction != null) {
                            Intent intent = new Intent(intentAction);
                            intent.putExtra(EXTRA_ITEM_ID, item.getId());
                            intent.putExtra(EXTRA_VIEW_ID, tile.getId());
                            intent.putExtra(EXTRA_HORIZ_ID, rowIndex);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }
                }
            });
        }

        // fill the last row with blank cells
        for (; i % columns != 0; i++) {
            currentRow.addView(createBlankImage(activity));
        }
    }

    /**
     * Here the column width is passed straight to ColumnCalculator as pixels, without a dp
     * conversion.
     */
    public static void populateNutrientTiles(MainActivity activity, int columnWidthDpiModifier, LinearLayout containerLayout, List<ElementContent> elementContent) {
        int columns = ColumnCalculator.calculateColumnCount(activity, containerLayout.getWidth(), columnWidthDpiModifier);
        containerLayout.removeAllViews();

        if (elementContent.size() == 0) {
            return;
        }

        // Side margins are a twentieth of the screen width, e.g. 1080 / 20 = 54 px on each side.
        LinearLayout currentRow = createRowWithMargin(activity, activity.getResources().getDimension(R.dimen.nutrient_tile_height), columns, DeviceUtils.getScreenWidth() / 20);
        containerLayout.addView(currentRow);

        int i = 0;
        for(ElementContent eachElement : elementContent) {
            // Incremented before use, so i counts from 1 and i % columns == 0 right after a row
            // fills.
            i ++;
            RelativeLayout cell = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.product_makeup_tile, containerLayout, false);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell.getLayoutParams();
            // The cell gets eight tenths of the screen width per column, in integer steps: 1080 /
            // 10 * 8 = 864, and 864 / 3 = 288 px for 3 columns.
            layoutParams.width = (DeviceUtils.getScreenWidth()/10*8) /  columns;
            cell.setLayoutParams(layoutParams);

            RelativeLayout square = (RelativeLayout) cell.findViewById(R.id.nutrientMakeup_square);
            RelativeLayout.LayoutParams squareParams = (RelativeLayout.LayoutParams) square.getLayoutParams();
            // The square gets nine tenths per column minus 20 dp, e.g. 972 / 3 = 324 px less
            // dpToPx(20).
            squareParams.width = DeviceUtils.getScreenWidth()/10*9 /  columns - DeviceUtils.dpToPx(activity, 20);
            squareParams.height = DeviceUtils.getScreenWidth()/10*9 /  columns - DeviceUtils.dpToPx(activity, 20);
            square.setLayoutParams(squareParams);

            TextViewWithFont elementName = (TextViewWithFont) cell.findViewById(R.id.nutrientMakeup_elementName);
            TextViewWithFont percentage = (TextViewWithFont) cell.findViewById(R.id.nutrientMakeup_percentage);

            elementName.setText(Html.fromHtml(eachElement.formatSubscripts()));
            // The localized template's "%@%" placeholder is replaced by the element's percentage
            // text.
            percentage.setText(LocalizedStrings.getString(Strings.Screens.ProductDetail.percentage).replace("%@%", eachElement.getPercentage()));
            currentRow.addView(cell);


            // A new row is added only while elements remain, so a full final row gets no empty row
            // after it.
            if (i % columns == 0 && elementContent.size() > i ) {
                currentRow = createRowWithMargin(activity, activity.getResources().getDimension(R.dimen.nutrient_tile_height), columns, DeviceUtils.getScreenWidth() / 20);
                containerLayout.addView(currentRow);
            }
        }

        // The last row's weight sum becomes its real child count, e.g. 2 for a row holding two
        // cells, instead of the column count.
        currentRow.setWeightSum(currentRow.getChildCount());
    }

    private static LinearLayout createRow(MainActivity activity, double cellDimension, int columns) {
        return createRowWithMargin(activity, cellDimension, columns, 0);
    }

    /**
     * The height is truncated to int. Setting the weight sum to columns gives each weight-1 child
     * one column's share of the row width.
     */
    private static LinearLayout createRowWithMargin(MainActivity activity, double cellDimension, int columns, int margin){
        LinearLayout row = new LinearLayout(activity);
        row.setId(View.generateViewId());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) cellDimension);
        row.setLayoutParams(rowLayoutParams);

        ((LinearLayout.LayoutParams) row.getLayoutParams()).setMargins(margin, 0, margin, 0);
        row.setWeightSum(columns);

        return row;
    }

    private static RelativeLayout createTileContainer(MainActivity activity) {
        RelativeLayout tileContainer = new RelativeLayout(activity);
        tileContainer.setId(View.generateViewId());
        tileContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout.LayoutParams) tileContainer.getLayoutParams()).weight = 1;
        return tileContainer;
    }

    /**
     * The image comes from assets at "Images/" plus the item key. A missing file is printed and
     * leaves the image empty. greyImage adds a dark gradient over the image; the caller passes
     * showLabels, so labelled tiles get it.
     */
    private static RelativeLayout createImageTile(MainActivity activity, BaseItem item, boolean greyImage) {
        RelativeLayout container = new RelativeLayout(activity);
        container.setId(View.generateViewId());

        ImageView image = createBlankImage(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setId(View.generateViewId());

        try (InputStream in = activity.getAssets().open("Images/" + item.getKey())) {
            image.setImageDrawable(Drawable.createFromStream(in, null));
        } catch(IOException ex) {
            ex.printStackTrace();
        }

        ImageView gradientOverlay = createBlankImage(activity);

        gradientOverlay.setImageResource(R.drawable.black_gradient);

        gradientOverlay.setClickable(false);
        container.addView(image);

        if (greyImage) {
            container.addView(gradientOverlay);
        }

        return container;
    }

    /**
     * FontManager.regularFont is set only by FontManager.loadFonts, so fonts must be loaded before
     * tiles are built. The title sits at the tile bottom with 10 dp margins.
     */
    private static TextViewWithFont createTitle(MainActivity activity, BaseItem item) {
        TextViewWithFont title = new TextViewWithFont(activity);
        title.setId(View.generateViewId());
        title.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setTypeface(FontManager.regularFont);
        title.setTextColor(Color.WHITE);
        title.setText(item.getName());
        title.setTextSize(17f);
        title.setClickable(false);
        RelativeLayout.LayoutParams tileParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        tileParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        int margin = DeviceUtils.dpToPx(activity, 10);
        tileParams.setMargins(margin, margin, margin, margin);
        title.setLayoutParams(tileParams);
        return title;
    }

    /**
     * Pinned to the top right with margins of a quarter of the icon, e.g. 67 / 4 = 16 px. The
     * ripple foreground needs API 23, and the padding is 10 raw pixels.
     */
    private static ImageView createFavoriteIcon(MainActivity activity, BaseItem item, float iconSize) {
        ImageView fav = new ImageView(activity);
        fav.setId(View.generateViewId());
        fav.setLayoutParams(new RelativeLayout.LayoutParams((int) iconSize, (int) iconSize));

        fav.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fav.setImageResource(AppPreferences.isFavourite(activity, item.getId()) ? R.drawable.icon_faved : R.drawable.icon_unfaved);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fav.setForeground(activity.getDrawable(R.drawable.circular_ripple));
        }
        fav.setPadding(10,10,10,10);

        RelativeLayout.LayoutParams tileParams = (RelativeLayout.LayoutParams) fav.getLayoutParams();
        tileParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        tileParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        int margin = (int) (iconSize / 4);
        tileParams.setMargins(0, margin, margin, 0);


        return fav;
    }

    /**
     * Uses LinearLayout params matching the parent, set with a fresh view id. Used for tile
     * images, overlays and padding cells.
     */
    private static ImageView createBlankImage(MainActivity activity) {
        ImageView imageView = new ImageView(activity);
        imageView.setId(View.generateViewId());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return imageView;
    }
}
