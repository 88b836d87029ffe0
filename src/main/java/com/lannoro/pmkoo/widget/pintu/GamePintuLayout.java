/*
 * Holds the 3×3 pieces as ImageViews whose list order is their board order. onLayout places each
 * piece by its list index, so a swap in the list moves the pieces on screen. setBitmap builds and
 * shuffles the pieces; two taps swap them, and after each second tap the tags are compared with
 * the positions. A full match marks the puzzle solved, sets the shared puzzle status and opens the
 * success dialog, whose draw choice posts to PUZZLE_DRAW and shows the result. setEntity and
 * setActivity must be called before a solve, because the dialog and the request use them.
 */
package com.lannoro.pmkoo.widget.pintu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.ShakeDrawEntity;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.DrawGoodsPuzzleDialog;
import com.lannoro.pmkoo.widget.GoPuzzleDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jigsaw board: the picture cut into a square grid of pieces in shuffled order. Tapping one piece
 * and then another swaps them. When every piece is back in place the puzzle counts as solved
 * (status_puzzle, which keeps the host's timeout from showing the failure dialog) and the success
 * dialog leads to the jigsaw draw (PUZZLE_DRAW) and its result.
 */
public class GamePintuLayout extends ViewGroup implements View.OnClickListener {

	/**
	 * Pieces per side, so the board has 9 pieces. Cutting, measuring and placing all divide by
	 * this value.
	 */
	private static final int COLUMN = 3;

	private Bitmap bitmap;
	private StoreEntity entity;
	private Activity activity;
	/** The pieces in board order; each piece's tag is the index of its own place. */
	private List<ImageView> pieces = new ArrayList<ImageView>();
	/**
	 * The piece picked by the first tap, shown at half alpha; null when none is picked.
	 */
	private ImageView selected;
	/**
	 * Set on a solve; later taps are ignored until the next shuffle.
	 */
	private boolean solved;

	public GamePintuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A new board is an unsolved puzzle.
		UserSharepreferenceHelper.setStatusPuzzle(false);
	}

	/** Cuts the picture into pieces and shuffles them; the same picture again keeps the board. */
	public void setBitmap(Bitmap bitmap) {
		// Compared by reference, so an equal but distinct bitmap rebuilds the board.
		if (bitmap == this.bitmap) {
			return;
		}
		this.bitmap = bitmap;
		removeAllViews();
		pieces.clear();
		// Integer division drops the remainder: a picture 301 pixels wide gives 100-pixel pieces,
		// and its last pixel column is left out.
		int w = bitmap.getWidth() / COLUMN;
		int h = bitmap.getHeight() / COLUMN;
		for (int i = 0; i < COLUMN * COLUMN; i++) {
			ImageView piece = new ImageView(getContext());
			piece.setScaleType(ImageView.ScaleType.FIT_XY);
			// Piece i is cut from column i % 3 and row i / 3; with 100-pixel pieces, piece 5
			// starts at (200, 100).
			piece.setImageBitmap(Bitmap.createBitmap(bitmap, i % COLUMN * w, i / COLUMN * h, w, h));
			// The tag records the home position that isSolved compares against.
			piece.setTag(i);
			piece.setOnClickListener(this);
			pieces.add(piece);
			addView(piece);
		}
		shuffle();
	}

	public void setEntity(StoreEntity entity) {
		this.entity = entity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** A new try: the pieces are shuffled again. */
	public void nextLevel() {
		shuffle();
	}

	private void shuffle() {
		// A half-selected piece is restored, so the new board starts with nothing picked.
		if (selected != null) {
			selected.setAlpha(1f);
			selected = null;
		}
		solved = false;
		// Shuffled again whenever the result happens to be solved, so a board never starts
		// finished.
		do {
			Collections.shuffle(pieces);
		} while (isSolved());
		requestLayout();
	}

	private boolean isSolved() {
		for (int i = 0; i < pieces.size(); i++) {
			if ((Integer) pieces.get(i).getTag() != i) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (solved) {
			return;
		}
		if (selected == null) {
			selected = (ImageView) v;
			selected.setAlpha(0.5f);
			return;
		}
		selected.setAlpha(1f);
		// Tapping the selected piece again only deselects it.
		if (selected != v) {
			int a = pieces.indexOf(selected);
			int b = pieces.indexOf(v);
			// The two list entries trade places. The child order in the group stays the same; only
			// the positions onLayout assigns change.
			pieces.set(a, (ImageView) v);
			pieces.set(b, selected);
			requestLayout();
		}
		selected = null;
		// Checked after every second tap, including a plain deselect.
		if (isSolved()) {
			solved = true;
			UserSharepreferenceHelper.setStatusPuzzle(true);
			new GoPuzzleDialog(activity, 1, entity, new GoPuzzleDialog.GoPuzzleDialogListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.go_puzzle_goToDraw:
							draw();
							break;
						case R.id.go_puzzle_finish:
							activity.finish();
							break;
					}
				}
			}).show();
		}
	}

	private void draw() {
		RequestParams params = new RequestParams();
		params.put("userId", UserSharepreferenceHelper.getAccountId());
		params.put("token", UserSharepreferenceHelper.getToken());
		params.put("goodsId", entity.getStoreId());
		PmkerClient.post(NetConf.PUZZLE_DRAW, params, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject data) {
				if (isSuccess) {
					// Only code 1 builds a prize from the data; its order id goes to the dialog,
					// and 0 is passed otherwise.
					int code = data.getIntValue("code");
					ShakeDrawEntity prize = code == 1 ? ShakeDrawEntity.getShakeDrawOrder(data) : null;
					new DrawGoodsPuzzleDialog(activity, data.getIntValue("credit"), code, prize,
							prize == null ? 0L : prize.getOrderId(), data.getIntValue("remainNumber")).show();
				} else {
					// A failed request shows the same dialog with fixed arguments and no prize.
					new DrawGoodsPuzzleDialog(activity, 0, 4, null, 0L, 0).show();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The board is a square as wide as the offered width; the height spec is ignored. Example:
		// a width of 1080 gives 360-pixel cells.
		int side = MeasureSpec.getSize(widthMeasureSpec);
		int cell = MeasureSpec.makeMeasureSpec(side / COLUMN, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cell, cell);
		}
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / COLUMN;
		for (int i = 0; i < pieces.size(); i++) {
			// Example with 360-pixel cells: index 7 is column 1, row 2, so the piece sits at (360,
			// 720).
			int x = i % COLUMN * cell;
			int y = i / COLUMN * cell;
			pieces.get(i).layout(x, y, x + cell, y + cell);
		}
	}
}
