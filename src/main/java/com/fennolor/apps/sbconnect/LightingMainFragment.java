/*
 * Shows the current device's lighting presets as a reorderable list. On activity creation and
 * again on each resume, the fragment fetches the device manager and current device and initializes
 * the LED manager. On resume it also builds a fresh adapter from the preset title and tag lists,
 * and attaches an ItemTouchHelper; drags that start on a row's handle come back through
 * onStartDrag. The adapter keeps titles and tags in two parallel lists, and each tag picks one of
 * four row layouts. Tapping a preset row records it as selected and opens the lighting settings
 * screen, while its overflow icon opens the colour chooser.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.ItemTouchHelper.ItemTouchHelperAdapter;
import com.fennolor.apps.sbconnect.widget.ItemTouchHelper.ItemTouchHelperViewHolder;
import com.fennolor.apps.sbconnect.widget.ItemTouchHelper.OnStartDragListener;
import com.fennolor.apps.sbconnect.widget.ItemTouchHelper.SimpleItemTouchHelperCallback;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnStartDragListener so the adapter can hand a touched row back to the fragment, which
 * passes it on to touchHelper.
 */
public class LightingMainFragment extends Fragment implements OnStartDragListener {

    private static final String TAG = "SBConnect.LightingMainFragment";

    /**
     * Both this and device are fetched again in onResume, so they reflect the device that was
     * current at the latest resume.
     */
    private SbxDeviceManager deviceManager = null;

    private SbxDevice device = null;

    private boolean initialized = false;

    public void initialize()
    {
        Log.debug(TAG, "onInitialize");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //Initialize Service
        this.deviceManager = AppServices.getInstance().getDeviceManager();
        this.device = deviceManager.getCurrentDevice();

        // Runs before initialize, and in onResume also before any adapter is built.
        SbxLEDManager.init(getContext());

        this.initialize();
    }

    // entry point 1
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the Fragment; onResume later finds
        // recycler_view in it through getView().
        return inflater.inflate(R.layout.fragment_main_lighting, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // entry point 2 : when app life-cycle changes
    @Override
    public void onResume() {
        super.onResume();
        this.deviceManager = AppServices.getInstance().getDeviceManager();
        this.device = deviceManager.getCurrentDevice();

        // The LED manager is initialized before the adapter below copies
        // SbxLEDManager.LightingPreset's lists.
        SbxLEDManager.init(getContext());
        this.initialize();

        // A new adapter and touch helper are built on every resume, so the list starts again from
        // the preset lists; moves and dismissals from before a pause are not carried over.
        RecyclerListAdapter adapter = new RecyclerListAdapter(getActivity(),this);
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes do not alter the list's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The callback is given the adapter, which implements ItemTouchHelperAdapter through
        // onItemMove and onItemDismiss.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Assigned only in onResume; onStartDrag dereferences it, so a drag can begin only after a
     * resume has run.
     */
    private ItemTouchHelper touchHelper = null;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //custom adapter class
    public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        private final OnStartDragListener dragListener;
        /**
         * Stays index-aligned with tags: both are filled together and changed together on every
         * move or dismissal.
         */
        private final List<String> labels = new ArrayList<String>();
        private  final List<String> tags = new ArrayList<String>();
        /**
         * Starts at 0, so the first row is drawn selected until a row is tapped.
         */
        private int selectedPosition = 0;
        private Context context = null;

        public RecyclerListAdapter(Context c, OnStartDragListener dragListener) {
            this.dragListener = dragListener;

            synchronized (labels){
                labels.clear();
            }
            synchronized (tags) {
                tags.clear();
            }

            // getItemCount uses labels while getItemViewType reads tags at the same position, so
            // the two preset lists are expected to have the same length.
            labels.addAll(SbxLEDManager.LightingPreset.presetTitleList);
            tags.addAll(SbxLEDManager.LightingPreset.presetTagList);

            this.context = c;
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        //Returns the view type of the item at position for the purposes of view recycling.
        @Override
        public int getItemViewType(int position) {
            int item = 0;
            if (tags != null) {
                synchronized (tags) {
                    // Matching ignores case, so "HEADER_speaker" also gives 0. If position is past
                    // the end of tags, get throws, the exception is caught and item stays 0, so
                    // the row is treated as a speaker header.
                    try {
                        if (tags.get(position).equalsIgnoreCase("header_SPEAKER")) {
                            item = 0; //0 for speaker header
                        } else if (tags.get(position).equalsIgnoreCase("header_LIBRARY")) {
                            item = 1; //1 for library header
                        } else if (tags.get(position).equalsIgnoreCase("item_ADD_NEW")) {
                            item = 2; //2 for add-new item
                        } else {
                            item = 3; //3 for items
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return item;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Applies to every holder type, headers included; only the row at selectedPosition is
            // drawn selected.
            holder.itemView.setSelected(position == selectedPosition);
            if (holder instanceof ItemViewHolder) {
                if(((ItemViewHolder) holder).label != null) {
                    ((ItemViewHolder) holder).label.setText(labels.get(position));
                }
                if(((ItemViewHolder) holder).handle != null) {
                    ((ItemViewHolder) holder).handle.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only the first touch-down on the handle starts the drag, so no long
                            // press is needed.
                            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                dragListener.onStartDrag(holder);
                            }
                            // Returning false leaves the event unconsumed, so other handlers still
                            // receive it.
                            return false;
                        }
                    });
                }
            } else if (holder instanceof AddNewViewHolder) {

            }
        }

        /**
         * Creates the view holder matching the given view type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {

            // Maps the codes from getItemViewType to layouts: 1 library header, 0 speaker header,
            // 2 add-new row, anything else a preset item.
            RecyclerView.ViewHolder vh;
            if (viewType ==1) {
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_lighting_library, parent, false);
                vh = new Header_library(header);
            } else if (viewType ==0) {
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_lighting_header, parent, false);
                vh = new Header_speaker(header);
            } else  if (viewType ==2) {
                View v =LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_lighting_addnew, parent, false);
                vh = new AddNewViewHolder(v);
            } else {
                View v =LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_lighting_item, parent, false);
                vh = new ItemViewHolder(v);
            }
            return vh;
        }


        /**
         * This is method is called when user moves an item from one position to another
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Collections.swap exchanges just the two entries, e.g. [A,B,C] with 0 and 1 becomes
            // [B,A,C]. Tags are swapped the same way so the pair stays aligned.
            Collections.swap(labels, fromPosition, toPosition);
            Collections.swap(tags, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * This is method is called when user swiped items to dismiss item.
         */
        @Override
        public void onItemDismiss(int position) {
            // Removing from both lists keeps indexes aligned; notifyItemRemoved lets RecyclerView
            // drop the row and shift later rows up.
            labels.remove(position);
            tags.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * This is sub class to initialize the items of the list
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{

            public final ImageView handle;
            public final TextView label;
            public  ImageView icon = null;
            public ImageView overflowMenu = null;
            /**
             * This is view holder for RecyclerView items which needs to be displayed in the list
             */
            public ItemViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.item_text);
                handle = (ImageView) itemView.findViewById(R.id.item_handler);
                icon = (ImageView)  itemView.findViewById(R.id.item_icon);
                overflowMenu = (ImageView) itemView.findViewById(R.id.overflow_menu);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition gives this row's current position, so the label logged
                        // follows any earlier moves; findTag is called only to build the log text.
                        Log.debug(TAG, "onClick " + getPosition() + " "+ labels.get(getPosition()).toString() +" get TAG : "+SbxLEDManager.LEDModes.findTag(context,labels.get(getPosition()).toString(),""));

                        // Only the stored position changes here. The highlight follows when the
                        // row is bound again. The preset's motion, colour and speed open.
                        selectedPosition = getPosition();
                        MainActivity.showFragment(getActivity(), -1, new LightingSettingsFragment(),
                                LightingSettingsFragment.class.getName(), R.string.lighting);
                    }
                });
                // A separate handler on the overflow icon; it opens the colour chooser without
                // changing selectedPosition.
                overflowMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.debug(TAG, "overflow onclicked ");
                        MainActivity.showFragment(getActivity(), -1, new DialColorChooserFragment(),
                                DialColorChooserFragment.class.getName(), R.string.lighting_color);
                    }
                });

            }

            @Override
            public void onItemSelected() {
                // Marks the row while the touch helper is dragging or swiping it.
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public void onItemClear() {
                // Zero is fully transparent, so the row shows no background colour of its own once
                // the gesture ends.
                itemView.setBackgroundColor(0);
            }
        }

        public class AddNewViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{

            public final ImageView handle;
            public final TextView label;
            public  ImageView overflowButton = null;
            public ImageView icon = null;
            public AddNewViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.item_text);
                handle = (ImageView) itemView.findViewById(R.id.item_handler);
                icon = (ImageView) itemView.findViewById(R.id.item_icon);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Labels are looked up at the row's current position, which may differ
                        // from the position it was bound at.
                        Log.debug(TAG, "onClick " + getPosition() + " " + labels.get(getPosition()).toString() + " get TAG : " + SbxLEDManager.LEDModes.findTag(context, labels.get(getPosition()).toString(), ""));

                        // Records the add-new row as selected, but no screen opens and nothing is
                        // redrawn, so the highlight appears only at the next bind.
                        selectedPosition = getPosition();

                    }
                });
            }

            @Override
            public void onItemSelected()
            {
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public void onItemClear()
            {
                itemView.setBackgroundColor(0);
            }

        }

        /**
         * This is sub class to initialize the header of the list
         */
        public class Header_speaker extends RecyclerView.ViewHolder {

            /**
             * Looked up once here; onBindViewHolder does not set it, so the header shows whatever
             * text its layout holds.
             */
            public final TextView text;

            /**
             * This is view holder for RecyclerView header which needs to be displayed on top of the list
             */
            public Header_speaker(View header_id) {
                super(header_id);
                text = (TextView) header_id.findViewById(R.id.item_text_header);
            }
        }

        /**
         * This is sub class to initialize the header of the list
         */
        public class Header_library extends RecyclerView.ViewHolder {

            public final TextView text;

            /**
             * This is view holder for RecyclerView header which needs to be displayed on top of the list
             */
            public Header_library(View header_id) {
                super(header_id);
                // Looks up the id item_text_libary in the library header layout; like the speaker
                // header, its text is never set at bind time.
                text = (TextView) header_id.findViewById(R.id.item_text_libary);
            }
        }
    }
}
