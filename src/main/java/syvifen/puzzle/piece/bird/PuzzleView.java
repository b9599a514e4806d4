package syvifen.puzzle.piece.bird;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Random;

import syvifen.puzzle.piece.library.ColorParts;
import syvifen.puzzle.piece.library.ShadowParts;

public class PuzzleView extends SurfaceView implements SurfaceHolder.Callback {
class PuzzleThread extends Thread {
	
	protected LinkedList<GroupAreas> AreaGroup;
	protected LinkedList<AreaIndList> IndList;
	private final String TAG = "PUZZLE";
	int State = 0;
    boolean Pause = false;
    
    private int AreaGroupInd = 0; 
	
	int PartWidth;
	int PartHeight;
	
	int RelativeX;
	int RelativeY;
	
	int NumCol;
	int NumRow;
	int PartNum;
	
	private int PartSize;
	
	int[] pixels;
	int[] shadowPxls;
	int[] shadowNewPxls;
	int[] new_pixels;
	
	Bitmap backGround;
	Bitmap onepart;
	Bitmap[] part;
	Bitmap[] trianglePart;
	
	private Point[] point;
	private Point[] aim_point;
	int startX;
	int startY;
	
	private ColorParts[] colorparts;
	private ShadowParts[] shadowParts;
	private int partID;
	
	private int groupID;
	
	boolean isFirstTouch;

	private Areas[] areas;	
	
	/*
	 * State-tracking constants
	 */
	public static final int STATE_LOSE = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_RUNNING = 4;
	public static final int STATE_WIN = 5;


	/*
	 * Member (state) fields
	 */

	/** Whether the thread should draw */
	private boolean mRun = false;

	/**
	 * Current state of the game. Must be one of {@link #STATE_WIN},
	 * {@link #STATE_LOSE}, {@link #STATE_PAUSE}, {@link #STATE_READY}, or
	 * {@link #STATE_RUNNING}.
	 */
	private int mMode;

	
	/** Handle to the surface manager object we interact with */
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Message handler used 
	 */
	private Handler mHandler;
	

	/**
	 * Constructs the PuzzleThread. 
	 * 
	 * @param surfaceHolder
	 *            The SurfaveHolder instance for out puzzle
	 * @param context
	 *            The Context
	 * @param handler
	 *            Handler used to update the state of the Puzzle
	 */
	
	public PuzzleThread(SurfaceHolder surfaceHolder, Context context,
			Handler handler) {
		// get handles to some important objects
		mSurfaceHolder = surfaceHolder;
		mHandler = handler;

		PuzzleView.this.setFocusable(true);
		PuzzleView.MyContext = context;
		
		SetOncePicture(context);
		
		PuzzleView.this.setFocusable(true); // make sure we get key events
	}
	
	/**
	 * Moves the active group and snaps it to its target position when it is close enough.
	 */
	public void UpdateActiveGroup(int upX, int upY) {
		GroupAreas group = AreaGroup.get(PuzzleView.this.thread.groupID);
		
		MoveActiveGroup(upX, upY);
		
		int DeltaX = group.getMinX() - group.getTargetX();
    	int DeltaY = group.getMinY() - group.getTargetY();
    	
    	// Snaps the group onto its target when both axes are within 5 pixels, for example MinX 103
    	// with targetX 100.
    	if ((DeltaX >= -5 && DeltaX <= 5) && (DeltaY >= -5 && DeltaY <= 5)) {
    		group.setMinX(group.getTargetX());
    		group.setMinY(group.getTargetY());
    	}
    	
    	
	}
	
	
	/**
	 * parameter : movingX は現在の座標
	 * parameter : movingY は現在の座標
	 */
	public void MoveActiveGroup(int movingX, int movingY) {
		GroupAreas group = AreaGroup.get(PuzzleView.this.thread.groupID);
		
	    if (group.isFinished()) {
	    	return;
	    }
		
		// Moves by the delta since the last touch point, not by the absolute touch position, so
		// the grab offset inside the group is kept.
		int newX = group.getMinX() + (movingX - thread.RelativeX);
		int newY = group.getMinY() + (movingY - thread.RelativeY);
		
		// An axis keeps its old value when the new position leaves the allowed band, so a drag at
		// the edge slides only along the other axis.
		if ((newX > 0) && (newX < (Width - 50))) {
			group.setMinX(newX);
		}
		
		if ((newY > 0) && (newY < (Main.ScreenHeight - 100))) {
			group.setMinY(newY);
		}
		
		// The reference point advances on every move, even when the clamp rejected the new
		// position.
		thread.RelativeX = movingX;
    	thread.RelativeY = movingY;
		
    	int DeltaX = group.getMinX() - group.getTargetX();
    	int DeltaY = group.getMinY() - group.getTargetY();
    	
		// A snap also marks the group finished, so later MoveActiveGroup calls return early and
		// FindActiveGroup skips it.
		if ((DeltaX >= -5 && DeltaX <= 5) && (DeltaY >= -5 && DeltaY <= 5)) {
			group.setMinX(group.getTargetX());
    		group.setMinY(group.getTargetY());
    		Main.PlayChpok = true;
    		group.finished = true;
    	}
		
	}
	
	/**
	 * 画面上に表示されているパーツの中から、指定された座標(x,y)の上にあるパーツを探す。
	 */
	public boolean FindActiveGroup(int touchX, int touchY) {
		int part;
		Areas area;
				
		for (int i=0; i<AreaGroupInd; ++i) {
			part = -1;
			GroupAreas group = AreaGroup.get(i);
			area = areas[group.getArea(0)];
		
			// The bounding box gives a coarse hit test; the loop below finds the area under the
			// touch, and then its pixel is checked.
			if ((touchX >= group.getMinX() && touchX < group.getMinX() + group.getWidth()) && (touchY >= group.getMinY() && touchY < group.getMinY() + group.getHeight())) {
				if (group.isFinished()) {
					continue;
				}
		
				
				for (int j=0; j<group.getAreaCnt(); ++j) {
					area = areas[group.getArea(j)];
					if ((touchX - group.getMinX()) >= area.getOffsetX() && (touchX - group.getMinX()) < (area.getOffsetX() + area.getWidth()) 
							&& (touchY - group.getMinY()) >= area.getOffsetY() && (touchY - group.getMinY()) < (area.getOffsetY() + area.getHeight())) {
						part = j;
						break;
					}
				}
				
				if (part != -1) {
					ColorParts CPart = colorparts[group.getArea(part)];
					Bitmap img = CPart.getBitmap();
					
					// Bitmap pixels are read with the area's Width as stride and size, which is
					// the width of its non-transparent extent, not the full cell width.
					img.getPixels(new_pixels, 0, area.Width, 0, 0, area.Width, area.Height);
					int Coor = (touchY - group.getMinY() - area.getOffsetY()) * area.Width
									+ (touchX - group.getMinX() - area.getOffsetX());
					 
					// A fully transparent pixel (value 0) is not a hit, so a touch passes through
					// the empty corners of a shaped piece to groups after it.
					if (new_pixels[Coor] != 0) {
						// Groups are checked in index order, so when groups overlap the lowest
						// index wins, even though doDraw paints the active group on top.
						thread.groupID = i;
						thread.RelativeX = touchX;
						thread.RelativeY = touchY;
						return true;
					}
				}
				
			}
		}
		return false;	
	}
	
	
	public void SetArea(int AreaInd, GroupAreas group, int newX, int newY) {
		int partInd = group.getArea(AreaInd);
		
		int groupStartX = group.getMinX();
		int groupStartY = group.getMinY();
		
		int areaOffsetX = areas[partInd].getOffsetX();
		int areaOffsetY = areas[partInd].getOffsetY();
		
		colorparts[partInd].setX(groupStartX + areaOffsetX);
		colorparts[partInd].setY(groupStartY + areaOffsetY);
				
	}
	
	
	/**
	 * ランダム機能実装
	 */
	public void RandomizeGroup() {
		
		for (int i=0; i<AreaGroupInd; ++i) {
			GroupAreas group = AreaGroup.get(i);
			
			Random rand = new Random();
			
			// The width span is computed from the group's current MinX, so this has to run after
			// AreasEstimation has set positions.
			int newX = Width - (group.getWidth() - group.getMinX());
			int newY = Height - (group.getHeight() - group.getMinY());
			if (newX > 0) {
				newX = rand.nextInt(newX);
			} else {
				newX = 0;
			} 
			
			if (newY > 0) {
				// Shuffled groups start at or below Height, in the area under the target image.
				newY = Height + rand.nextInt(newY);
			} else {
				newY = Height;
			}
			
			// Positions at 400 or more are pulled up by 50 pixels.
			if (newY >= 400) {
				newY -= 50;
			}
			group.setMinX(newX);
			group.setMinY(newY);
		}
	}
	
	/**
	 * すべてのグループの中に残っているグループがないかどうか を確認する関数
	 * 
	 * @return gameOver
	 */
	private boolean IsComplete() {
		boolean gameOver = true;
		
		for (int i=0; i<AreaGroupInd; ++i) {
			GroupAreas group = AreaGroup.get(i);
			// Completion means every group sits exactly on its target; finished flags are not
			// consulted.
			if ((group.getMinX() != group.getTargetX()) || (group.getMinY() != group.getTargetY())) {
				gameOver = false;
				break;
			}
 		}
		return gameOver;
	}
	
	protected class AreaIndList {
		public int Ind;
		
		public AreaIndList(int Ind) {
			this.Ind = Ind;
		}
		
		public int getIndex() {
			return Ind;
		}
	}
	
	public class Areas {
        private int X = 0;
        private int Y = 0;
        private float FillPercent;
        private int GroupId;
        private int Side = 0;
        private int Height = 0;
        private int Width = 0;
        private int offsetX;
        private int offsetY;
        
        public Areas() {
            X = 0;
            Y = 0;
            FillPercent = 0;
            GroupId = -1;
        }
        
        public int getGroupId() {
        	return GroupId;
        }
        
        public void setGroupId(int part) {
        	GroupId = part;
        }
        
        public int getConnectSide() {
        	return Side;
        }
        
        public void setConnectSide(int newSide) {
        	Side = newSide;
        }
        
        public void updateConnectSide(int newSide) {
        	// Sides are bit flags (TOP 1, DOWN 2, LEFT 4, RIGHT 8) combined with OR; for example
        	// LEFT and TOP give 5.
        	Side |= newSide;
        }
        
        public float getFillPerc() {
        	return FillPercent;
        }
        
        public void setFillPerc(float val) {
        	FillPercent = val;
        }
        
        public int getHeight() {
        	return Height;
        }
        
        public int getWidth() {
        	return Width;
        }
        
        public void setHeight(int newValue) {
        	Height = newValue;
        }
        
        public void setWidth(int newValue) {
        	Width = newValue;
        }
        
        public int getX() {
        	return X;
        }
        
        public void setX(int newValue) {
        	X = newValue;
        }
        
        public void setY(int newValue) {        	
        	Y = newValue;
        }
        
        public int getY() {
        	return Y;
        }
        
        public int getOffsetX() {
        	return offsetX;
        }
        
        public int getOffsetY() {
        	return offsetY;
        }
        
        public void setOffsetX(int newValue) {
        	offsetX = newValue;
        }
        
        public void setOffsetY(int newValue) {
        	offsetY = newValue;
        }
        
	}
	
	protected class GroupAreas {
		protected int MinX;
		protected int MinY;
		protected int Width;
		protected int Height;
		protected int targetX;
		protected int targetY;
		protected boolean finished = false;
		protected int GroupId;
		protected LinkedList<AreaIndList> IndList;
		protected int AreaCnt;
		
		public GroupAreas(int Ind) {
			GroupId = Ind;
			IndList = new LinkedList<AreaIndList>();
			AreaCnt = 0;
			finished = false;
		}
		
		public void addToGroup(int areaNum) {
			IndList.add(new AreaIndList(areaNum));
			AreaCnt++;
		}
		
		public int getArea(int index) {
			return IndList.get(index).getIndex();
		}
		
		/**
		 * Removes the head entry without changing AreaCnt, so getAreaCnt and getArea can go out of
		 * step after this call.
		 */
		public int pollNextArea() {
			AreaIndList val;
			
			val = IndList.pollFirst();
			
			return val != null ? val.getIndex() : -1;
		}
		
		public boolean isFinished() {
			return finished;
		}
		
		
		public int getGroupId() {
			return GroupId;
		}
		
		public int getAreaCnt() {
			return AreaCnt;
		}
		
		public void setMinX(int Min) {
			MinX = Min;
		}
	
		public void setMinY(int Min) {
			MinY = Min;
		}
		
		public void setWidth(int Wid) {
			Width = Wid;
		}
		
		public void setHeight(int Height) {
			this.Height = Height;
		}
		
		public int getMinX() {
			return MinX;
		}
	
		public int getMinY() {
			return MinY;
		}
		
		public int getWidth() {
			return Width;
		}
		
		public int getHeight() {
			return Height;
		}
		
		public void setTargetX(int X) {
			targetX = X;
		}

		public void setTargetY(int Y) {
			targetY = Y;
		}

		public int getTargetX() {
			return targetX;
		}
	
		public int getTargetY() {
			return targetY;
		}
		
	}
	
	private void Split2RectangleAndCalculateTransparency() {
		
		int offset;
		int AreaInd;
		int pxlCounter;
		
		for (int row=0; row<NumRow; ++row) {
			for (int col=0; col<NumCol; ++col) {
				
				// calculating index of the area
				AreaInd = NumCol * row + col;

				// calculating offset according to index of the area (column, row)
				offset = PartWidth * col + PartHeight * row * Width;
				
				// creating the rectangles for easier calculation of transparency
		
				pxlCounter = 0;
				
				areas[AreaInd] = new Areas();
				
				areas[AreaInd].setX(PartWidth * col); areas[AreaInd].setY(PartHeight * row);
				
				int MaxX = 0, MaxY = 0;
				for (int y=0; y<PartHeight; ++y) {
					for (int x=0; x<PartWidth; ++x) {
						int ind = offset + x + Width * y;
						if (pixels[ind] != 0) {
							pxlCounter++;
							
							if (x > MaxX) {
								MaxX = x;
							}
							
							if (y > MaxY) {
								MaxY = y;
							}
							
							// A non-transparent pixel on an inner edge marks that side as a
							// connection; edges on the outer border never get one.
							if (x == 0 && col != 0) {                   //left side has to be done
								areas[AreaInd].updateConnectSide(LEFT);
							}
							if (x == (PartWidth - 1) && col != NumCol - 1) {  //right side has to be done
								areas[AreaInd].updateConnectSide(RIGHT);
							}
							if (y == 0 && row != 0) {                   //top side has to be done
								areas[AreaInd].updateConnectSide(TOP);
							}
							if (y == (PartHeight - 1) && row != NumRow - 1) { //bottom side has to be done
								areas[AreaInd].updateConnectSide(DOWN);
							}
					
						}
					}
				}
				
				// incorporating MaxX, MaxY as width and height respectively
				areas[AreaInd].setWidth(MaxX); areas[AreaInd].setHeight(MaxY);
				
				/*
				 * updating sides of connection for each area
				 */
				if (areas[AreaInd].getConnectSide() != 0) {
					areas[AreaInd].setFillPerc((float)pxlCounter / PartSize);
					
					// Areas at least FILL_PERCENT full each start their own group; emptier
					// non-empty areas are queued to join a neighbour later.
					if (areas[AreaInd].getFillPerc() >= Main.FILL_PERCENT) {
						GroupAreas Elem1 = new GroupAreas(AreaGroupInd);
				    	
						AreaGroup.add(Elem1);
						
				    	Elem1.addToGroup(AreaInd);
				    	areas[AreaInd].setGroupId(AreaGroupInd);
				    	AreaGroupInd++;
				    	
					} else if(areas[AreaInd].getFillPerc() > 0) {
				    	IndList.add(new AreaIndList(AreaInd));
				    }
				} 
			}
		}
		
	}
	
	public int GetAreaGroupNum() {
		return AreaGroupInd;
	}
	
	private void AreasEstimation() {
		boolean Joined;
		
		areas = new Areas[PartNum];
		IndList = new LinkedList<AreaIndList>();
		AreaGroup = new LinkedList<GroupAreas>();
		
		// first put elements to plain areas and group together elements with matching connections
		
		Split2RectangleAndCalculateTransparency();
		
		// combine lists
		
		while(!IndList.isEmpty()) {
			// extract top element of list
			AreaIndList Cur = IndList.removeFirst();
		
			int Ind = Cur.getIndex();
			Joined = false;
			
			// Only areas still below FILL_PERCENT are handled; joining raises the fill above it,
			// which is how processed areas are told apart.
			if (areas[Ind].getFillPerc() < Main.FILL_PERCENT) {
				// check right, bottom, left, top
				if ((areas[Ind].getConnectSide() & RIGHT) != 0) {
					// Neighbours are tried in the order right, down, left, top, and the first
					// successful join stops the search.
					Joined = CombineWithReady(Ind, Ind + 1);
				} 
				if (!Joined && (areas[Ind].getConnectSide() & DOWN) != 0) {
					Joined = CombineWithReady(Ind, Ind + NumCol);
				}
				if (!Joined && (areas[Ind].getConnectSide() & LEFT) != 0) {
					Joined = CombineWithReady(Ind, Ind - 1);
				}
				if (!Joined && (areas[Ind].getConnectSide() & TOP) != 0) {
					Joined = CombineWithReady(Ind, Ind - NumCol);
				}
				
				if (!Joined) {
					// An area that could not join goes back to the end of the queue, so the loop
					// repeats until every queued area finds a group.
					IndList.addLast(Cur);
				} 
			}
		}
		
		for (int i=0; i<AreaGroupInd; ++i) {
			GroupAreas group = AreaGroup.get(i);
			int MinX = areas[group.getArea(0)].X;
			int MinY = areas[group.getArea(0)].Y;
			// Despite their names, Width and Height hold the right and bottom edges here, not
			// sizes.
			int Width = areas[group.getArea(0)].X + areas[group.getArea(0)].Width;
			int Height = areas[group.getArea(0)].Y + areas[group.getArea(0)].Height;
			
			for (int j=1; j<group.getAreaCnt(); ++j) {
				if (MinX > areas[group.getArea(j)].X) {
					MinX = areas[group.getArea(j)].X;
				}
				
				if (MinY > areas[group.getArea(j)].Y) {
					MinY = areas[group.getArea(j)].Y;
				}
				
				if (Width < (areas[group.getArea(j)].X + areas[group.getArea(j)].Width)) {
					Width = areas[group.getArea(j)].X + areas[group.getArea(j)].Width;
				}
				
				if (Height < (areas[group.getArea(j)].Y + areas[group.getArea(j)].Height)) {
					Height = areas[group.getArea(j)].Y + areas[group.getArea(j)].Height;
				}
			}
			
			group.setWidth(Width);
			group.setHeight(Height);
			group.setMinX(MinX);
			group.setMinY(MinY);
			// The starting layout is the solved layout, so the target equals the first MinX and
			// MinY before RandomizeGroup moves the group.
			group.setTargetX(MinX);
			group.setTargetY(MinY);
			
			// correcting relative X, Y position of each area within its group
			for (int j=0; j<group.getAreaCnt(); ++j) {
				// Offsets are each area's position relative to the group's top-left corner;
				// drawing and hit tests both add them to MinX and MinY.
				areas[group.getArea(j)].setOffsetX(areas[group.getArea(j)].X - MinX);
				areas[group.getArea(j)].setOffsetY(areas[group.getArea(j)].Y - MinY);
			}


			
		}
	}
	
	private boolean CombineWithReady(int CurAreaId, int NeigborId) {
		boolean Joined = false;
		
		if (areas[NeigborId].getFillPerc() >= Main.FILL_PERCENT) {
			GroupAreas Elem   = AreaGroup.get(areas[NeigborId].getGroupId());
					
			
			Elem.addToGroup(CurAreaId);
			// Setting fill just above FILL_PERCENT marks the area as grouped, and lets later
			// neighbours join it through the first branch.
			areas[CurAreaId].setFillPerc((float)(Main.FILL_PERCENT + 0.01)); 
			areas[CurAreaId].setGroupId(areas[NeigborId].getGroupId());
			Joined = true;
			
		} else { // merges two adjacent rectangle together and add them to linked list of rectangles
			if ((areas[NeigborId].getFillPerc() + areas[CurAreaId].getFillPerc()) >= Main.FILL_PERCENT) {
				GroupAreas Elem1 = new GroupAreas(AreaGroupInd);
				
				AreaGroup.add(Elem1);
				
				Elem1.addToGroup(CurAreaId);
				areas[CurAreaId].setFillPerc((float)(Main.FILL_PERCENT+0.01));
				areas[CurAreaId].setGroupId(AreaGroupInd);
				AreaGroupInd++;
				
				Elem1.addToGroup(NeigborId);
				areas[NeigborId].setFillPerc((float)(Main.FILL_PERCENT+0.01));
				areas[NeigborId].setGroupId(areas[CurAreaId].getGroupId());
				Joined = true;
			}
		}
		return Joined;
	}
	
	public void PartShadowToRect()
	{
		int offset;
		int destOffset;
		
		for (int row=0; row<NumRow; ++row)
		{
			for (int col=0; col<NumCol; ++col)
			{
				//cropping the picture
				
				// calculating index of the part
				int PartInd = NumCol * row + col;

				// calculating offset according to index of the part (column, row)
				offset = PartWidth * col + PartHeight * row * Width;
				
				destOffset = 0;
				
				for(int y=0; y<PartHeight; ++y)
				{
					// Copies one cell row at a time from the stride-Width image into a compact
					// buffer of PartWidth by PartHeight.
					System.arraycopy(shadowPxls, offset, shadowNewPxls, destOffset, PartWidth);
					destOffset += PartWidth;
					offset += Width;
				}
				
				
				
				// make bitmap one part
				part[PartInd] = Bitmap.createBitmap(shadowNewPxls, PartWidth, PartHeight, Bitmap.Config.ARGB_8888);

				Point mypoint = new Point();
				
				mypoint.x = PartWidth * col;
				mypoint.y = PartHeight * row;

				
				point[PartInd] = mypoint;
				// point and aim_point hold the same Point object, so changing one changes the
				// other.
				aim_point[PartInd] = mypoint;
			}
		}
		
		
		//initializing shadowParts array 
		for(int x=0; x<PartNum;x++)
		{
			shadowParts[x] = new ShadowParts(MyContext, part[x], point[x], aim_point[x]); 
		}
		
	}
	
	public void PartImgToRect()
	{
		int offset;
		int destOffset;
		
		/*
		 * cropping the picture into n parts
		 */
		
		for (int row=0; row<NumRow; ++row)
		{
			for (int col=0; col<NumCol; ++col)
			{
				//cropping the picture
				
				// calculating index of the part
				int PartInd = NumCol * row + col;

				// calculating offset according to index of the part (column, row)
				offset = PartWidth * col + PartHeight * row * Width;
				
				destOffset = 0;
				
				for(int y=0; y<PartHeight; ++y)
				{
					System.arraycopy(pixels, offset, new_pixels, destOffset, PartWidth);
					destOffset += PartWidth;
					offset += Width;
				}

				// make bitmap one part
				part[PartInd] = Bitmap.createBitmap(new_pixels, PartWidth, PartHeight, Bitmap.Config.ARGB_8888);

				Point mypoint = new Point();
			
				/* placing the parts to the right of the image if height > width
				 * or below the image otherwise */
				
				if (Height > Width)
				{
					// Parts go to the right of the image when it is taller than wide, or below it
					// otherwise, with a 5 pixel gap.
					mypoint.x = PartWidth * col + Width + 5;
					mypoint.y = PartHeight * row;
				}
				else
				{
					mypoint.x = PartWidth * col;
					mypoint.y = PartHeight * row + Height + 5;
				}

				
				point[PartInd] = mypoint;
				aim_point[PartInd] = mypoint;
			}
		}
		
		
		//initializing colorparts array 
		for(int x=0; x<PartNum;x++)
		{
			colorparts[x] = new ColorParts(MyContext, part[x], point[x], aim_point[x]); 
		}
	}
	
	public int max(int[] t)
	{
		int maximum = t[0];  
		int maxInd = 0;
	    for(int i = 1; i < t.length; i++)
	    {
	        if(t[i] > maximum)
	        {
	            maximum = t[i];
	            maxInd = i;
	        }
	    }
	    
	    return maxInd;
	}
	
	public void ChangePicture(Context context)
	{
		ColorParts.Reset();
		ShadowParts.Reset();
		
		Bitmap orig;
		NumRow = Main.RowPref; NumCol = Main.ColPref;
		PartNum = NumCol * NumRow;
		colorparts = new ColorParts[PartNum];
		shadowParts = new ShadowParts[PartNum];
		point = new Point[PartNum];
		aim_point = new Point[PartNum];
		part = new Bitmap[PartNum];
		
		int h=0, w=0;
		orig     = BitmapFactory.decodeResource(context.getResources(), Main.ActiveImage);
		
		// Any other density takes the size of high density.
		switch (Main.dm.densityDpi)
		{
			case DisplayMetrics.DENSITY_LOW:
				h=200; w=320; break;
			case DisplayMetrics.DENSITY_MEDIUM:
				if (Main.ScreenHeight == 480)
				{
					h=200; w=320; break;
				}
				h=220; w=320; break;
			case DisplayMetrics.DENSITY_HIGH:
			default:
				h=220; w=320; break;
		}
		
		
		Bitmap img = Bitmap.createScaledBitmap(orig, w, h, true);
		backGround = MakeShadowImg(img);


		partID = 0;
		groupID = 0;
		isFirstTouch = true;
		Width = img.getWidth();
		Height = img.getHeight(); 
	
		// The pixels and shadowPxls arrays from SetOncePicture are reused, so the new image must
		// have the same Width and Height.
		img.getPixels(pixels, 0, Width, 0, 0, Width, Height);
		backGround.getPixels(shadowPxls, 0, Width, 0, 0, Width, Height);

		// Integer division drops leftover pixels at the right and bottom; for example 320 / 3
		// gives 106, leaving 2 columns out of every cell.
		PartWidth = Width / NumCol;
		PartHeight = Height / NumRow;
		PartSize = PartWidth * PartHeight;
		shadowNewPxls = new int[PartSize];
		new_pixels = new int[PartSize];
	
		AreaGroupInd = 0;
		
		AreasEstimation();
		
		// splitting actions
		PartImgToRect();	//creating Color Part
		
		PartShadowToRect(); //creating Shadow Part
		RandomizeGroup();
		

	}
	
	

	/**
	 * Starts the game by putting it into the paused state.
	 */
	public void doStart() {
		synchronized (mSurfaceHolder) {
			setState(STATE_PAUSE);
		}
	}
	
	/**
	 * Pauses the game if it is running.
	 */
	public void pause() {
		synchronized (mSurfaceHolder) {
			if (mMode == STATE_RUNNING) setState(STATE_PAUSE);
		}
	}
	
	public void SetOncePicture(Context context)
	{
		/* create bitmap for main image */
		NumRow = Main.RowPref; NumCol = Main.ColPref;
		PartNum = NumCol * NumRow;
		colorparts = new ColorParts[PartNum];
		shadowParts = new ShadowParts[PartNum];
		point = new Point[PartNum];
		aim_point = new Point[PartNum];
		part = new Bitmap[PartNum];
		
		partID = 0;
		groupID = 0;
		
		isFirstTouch = true;

		ColorParts.Reset();
		ShadowParts.Reset();
		
		Bitmap orig;
		int h=0, w=0;
		orig = BitmapFactory.decodeResource(context.getResources(), Main.ActiveImage);
		
		switch (Main.dm.densityDpi)
		{
			case DisplayMetrics.DENSITY_LOW:
				h=200; w=320; break;
			case DisplayMetrics.DENSITY_MEDIUM:
				if (Main.ScreenHeight == 480)
				{
					h=200; w=320; break;
				}
				h=220; w=320; break;
			case DisplayMetrics.DENSITY_HIGH:
			default:
				h=220; w=320; break;
		}
		
		Bitmap img = Bitmap.createScaledBitmap(orig, w, h, true);
		backGround = MakeShadowImg(img);

		Width = img.getWidth();
		Height = img.getHeight();
		
		pixels = new int[Width*Height];
		img.getPixels(pixels, 0, Width, 0, 0, Width, Height);
		
		shadowPxls = new int[Width*Height];
		backGround.getPixels(shadowPxls, 0, Width, 0, 0, Width, Height);
		
		PartWidth = Width / NumCol;
		
		PartHeight = Height / NumRow;
		
		PartSize = PartWidth * PartHeight;
		
		shadowNewPxls = new int[PartSize];
		new_pixels = new int[PartSize];
		
		AreaGroupInd = 0;
		
		AreasEstimation();
		
		/// splitting actions
		PartImgToRect();	//creating Color Part
		PartShadowToRect(); //creating Shadow Part
		RandomizeGroup();
		
	}

	/**
	 * Puts the game into the paused state; the given Bundle is not read.
	 *
	 * @param savedState Bundle containing the game state
	 */
	public synchronized void restoreState(Bundle savedState) {
		synchronized (mSurfaceHolder) {
			setState(STATE_PAUSE);
		}
	}
	
	/**
	 * The main game loop thread that draws the puzzle
	 * to the {@link SurfaceView}.
	 */
	@Override
	public void run() {
		// The loop never exits; with mRun false the thread parks on its own monitor until
		// surfaceCreated notifies it.
		while (true) {
			if (mRun) {
				Canvas c = null;
				try {
					// lockCanvas can return null while the surface is going away;
					// unlockCanvasAndPost is only called for a non-null canvas.
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						// Pause stops drawing, but lockCanvas and unlockCanvasAndPost still run
						// every pass, so the surface keeps getting frames.
						if (!Pause) {
							doDrawShadow(c);
							doDraw(c);
						}
					}
				} catch (IndexOutOfBoundsException e) {
				} finally {
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			} else {
				// No need to rush; we're not running!
				synchronized(thread) {
					boolean retry = true;
					while (retry) {
				        try {
				        	thread.wait();
				        	retry = false;
				        } catch (InterruptedException e) {}
					}
				}
			}
		}
	}
	
	/**
	 * Used to signal the thread whether it should be drawing or not.
	 * Passing true lets the thread draw; passing false makes it wait
	 * until it is notified again.
	 *
	 * @param b true to run, false to wait
	 */
	public void setRunning(boolean b) {
		mRun = b;
	}

	/**
	 * Used to signal the thread whether the game is paused or not.
	 * 
	 * @param state
	 */
	public void setState(int state) {
		synchronized (mSurfaceHolder) {
			setState(state, null);
		}
	}
	
	/**
	 * Sets the state of the puzzle, plus a message to go along with that state.
	 * 
	 * @param state
	 * @param message
	 */
	public void setState(int state, CharSequence message) {
		/*
		 * This method optionally can cause a text message to be displayed 
		 * to the user when the mode changes. Since the View that actually 
		 * renders that text is part of the main View heirarchy and not
		 * owned by this thread, we can't touch the state of that View. 
		 * Instead we use a Message + Handler to relay commands to the main 
		 * thread, which updates the user-text View.
		 */
		synchronized (mSurfaceHolder) {
			mMode = state;
			
			if (mMode == STATE_RUNNING) {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("text", "");
				b.putInt("viz", View.INVISIBLE);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				CharSequence str = "";
				if (message != null) {
					// str is empty at this point, so the text is the message followed by a
					// newline.
					str = message + "\n" + str;
				}

				// This branch builds the message but never sends it, so the status text is not
				// updated for states other than running.
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("text", str.toString());
				b.putInt("viz", View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * Handles a key-down event.
	 * 
	 * @param keyCode the key that was pressed
	 * @param msg the original event object
	 * @return false, so that the key, Back among them, goes on to the activity
	 */
	boolean doKeyDown(int keyCode, KeyEvent msg) {
		synchronized (mSurfaceHolder) {
			doStart();
			return false;
		}
	}
	
	/**
	 * キーアップ時の実装
	 *
	 * @param keyCode タッチされたキー
	 * @param msg 
	 * @return 
	 */
	boolean doKeyUp(int keyCode, KeyEvent msg) {
		boolean handled = false;

		synchronized (mSurfaceHolder) {
			if (mMode == STATE_RUNNING )
			{
				if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE )
				{
					handled = true;
				} else if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_Q)
				{
					handled = true;
				} else if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_W) 
				{
					handled = true;
				}
				
			}
		}			

		return handled;
	}
	
	public void setSurfaceSize(int width, int height) {
		synchronized (mSurfaceHolder) {
			// not used
		}
	}

	/**
	 * Resumes from a pause.
	 */
	public void unpause() {
		synchronized (mSurfaceHolder) {
		}
		setState(STATE_RUNNING);
	}

	/**
	 * Draws the game
	 */
	
	private void doDraw(Canvas canvas){
		int X, Y;
		GroupAreas group;
		
		for (int i=0; i<AreaGroupInd; ++i) {
			// Other groups are drawn first and the active group last, so the dragged group stays
			// on top.
			if (i != groupID) {
				group = AreaGroup.get(i);
				for (int j=0; j<group.getAreaCnt(); ++j) {
					ColorParts part = colorparts[group.getArea(j)];
					
					X = group.getMinX() + areas[group.getArea(j)].getOffsetX();
					Y = group.getMinY() + areas[group.getArea(j)].getOffsetY();
						
					canvas.drawBitmap(part.getBitmap(), X, Y, null);
				}
			} 
		}

		group = AreaGroup.get(groupID);
		
		for (int j=0; j<group.getAreaCnt(); ++j) {
			ColorParts part = colorparts[group.getArea(j)];
					
			// draw using relative position (for each area) and coordinates (for active group)
			X = group.getMinX() + areas[group.getArea(j)].getOffsetX();
			Y = group.getMinY() + areas[group.getArea(j)].getOffsetY();
				
			canvas.drawBitmap(part.getBitmap(), X, Y, null);
			
		}
		
	}
	
	
	/**
	 * Draws the shadow parts
	 */
	private void doDrawShadow(Canvas canvas) {
		canvas.drawColor(Main.BackgoundColor);
		
		for(int x=0;x<PartNum; x++)
		{
			// The shadow at partID is drawn last so it sits above the other shadows.
			if(x!=partID)
			{
				ShadowParts part = shadowParts[x];
				canvas.drawBitmap(part.getBitmap(), part.getX(), part.getY(), null);
			}
	    }
		
		canvas.drawBitmap(shadowParts[partID].getBitmap(), shadowParts[partID].getX(), shadowParts[partID].getY(), null);
	}
}

	private PuzzleThread thread;

	/** テキストビューオブジェクト */
	private TextView mStatusText;	
	/**
	 * Height is static and read through GetCanvasHeight, so all instances share it.
	 */
	static int Height;
	int Width;
	public static Context MyContext;
	
	int ButtonHeight;
	int ButtonWidth;
	
	//Show按钮位置偏移量
	int ShowButtonXOffset = 5;
	int ShowButtonYOffset = 5;
	
	public final int TOP = 1;
	public final int DOWN = 2;
	public final int LEFT = 4;
	public final int RIGHT = 8;
	
	
	public PuzzleView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		if (getThread() != null) { getThread().destroy(); }
		// The handler runs on the thread that created this view, so it may touch mStatusText; the
		// drawing thread only posts messages to it.
		thread = new PuzzleThread(holder, context, new Handler() {
			@Override
			public void handleMessage(Message m)
			{
				// No layout gives this view a status text, so there is nothing to update.
				if (mStatusText == null) {
					return;
				}
				int vis = m.getData().getInt("viz");
				mStatusText.setVisibility(vis);
				mStatusText.setText(m.getData().getString("text"));
			}
		});

		setFocusable(true);
	}
	
	public static Context GetContext() {
		return MyContext;
	}
	
	public static int GetCanvasHeight()	{ 
		return Height;
	}
	
	/**
	 * Fetches the animation thread corresponding to this PuzzleView.
	 * 
	 * @return the animation thread
	 */
	public PuzzleThread getThread() {
		return thread;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return thread.doKeyDown(keyCode, msg);
	}

	/**
	 * Standard override to get key-up events.
	 *
	 * @param keyCode 
	 * @param msg 
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return thread.doKeyUp(keyCode, msg);
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction(); 
		int X = (int)event.getX(); 
		int Y = (int)event.getY();

		switch (eventaction ) { 
		case MotionEvent.ACTION_DOWN: 
			// State 0 means no group is grabbed and 1 means a group is being dragged; moves only
			// count after a successful grab.
			if (thread.State == 0) {
				if (thread.FindActiveGroup(X, Y)) {
					thread.State = 1; //  touched true
				}
			}
			
			break;

		case MotionEvent.ACTION_MOVE:
			if (thread.State == 1) {
			// then only can move around!
			thread.MoveActiveGroup(X, Y);
				}
			break;
				
		case MotionEvent.ACTION_UP:
			if (thread.State == 1) {	
					// The win check runs when a dragged group is released.
					if (thread.IsComplete()) {
						Main.PlayWin = true;
					}
				thread.State = 0;
			}
			
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		default: 
		}

		invalidate(); 
		return true; 
	} 

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) thread.pause();
	}

	/* Callback invoked when the surface dimensions change. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	/**
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		thread.setRunning(true);
		
		if (thread.isAlive()) {
			synchronized(thread) {
		        // Notifies repeatedly while the drawing thread stays WAITING, because one notify
		        // issued before it reaches wait() would be lost.
		        while (thread.getState() == Thread.State.WAITING) {
		        	thread.notify();
		        	Thread.yield();
		        }
			}
		} else {
			thread.start();
		}
	}

	/*
	 * Callback invoked when the Surfae has been destroyed and must no longer be
	 * touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell the thread to stop drawing & wait until it is waiting, or else
		// it might touch the Surface after we return and explode
		thread.setRunning(false);
		// Spins until the drawing thread parks in wait(), so no further lockCanvas happens on the
		// destroyed surface once this callback returns.
		while (thread.getState() != Thread.State.WAITING) {
			Thread.yield();
		}
	}
	
	public static enum side {		
		top,
		right,
		bottom,
		left
	};
	
	public Bitmap MakeShadowImg(Bitmap orig)
	{
		//create the shadow image.
		int height = orig.getHeight();
		int width = orig.getWidth();
		
		int[] pixels = new int[height * width];
		int[] semiTransPxls = new int[height * width];
		
		orig.getPixels(pixels, 0, width, 0, 0, width, height);
		
		for (int y=0; y<height; y++)
		{
		 for (int x=0; x<width; x++)
		 {
		  int index = y * width + x;
		  if (pixels[index] != 0)
		  {
		   // Every non-transparent pixel becomes a semi-transparent grey, and transparent pixels
		   // stay 0.
		   semiTransPxls[index] = 0x80C0C0C0;
		  }
		 }
		}
		
		return Bitmap.createBitmap(semiTransPxls, width, height, Bitmap.Config.ARGB_8888);
	}
}
