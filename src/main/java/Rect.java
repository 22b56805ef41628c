/**
 * Axis-aligned rectangle with its origin at the top-left, used for clipping and hit tests.
 */
public  class Rect{
	public int originX;   
	public int originY;   
	public int width;   
	public int height; 
	
	public int getRight(){
		return originX+width;
	}
	public int getBottom(){
		return originY+height;
	}
	
	public void intersect(Rect rect){
		int right=rect.getRight();
		int bottom=rect.getBottom();
		if (getRight()<right) {
			right=getRight();
		}
		if (getBottom()<bottom) {
			bottom=getBottom();
		}
		if (originX<rect.originX) 
		{
			originX=rect.originX;
		}
			if (originY<rect.originY)
				{
					originY=rect.originY;
				}
				// If the rectangles do not overlap, the width or height comes out zero or
				// negative.
				width=right-originX;
				height=bottom-originY;
		}

	
	public boolean contains(int align_x,int align_y)
	{
	
	 // Both edges count as inside, so with originX 0 and width 10, x 10 still matches.
	 if (align_x>=this.originX&&align_x<=getRight()) 
	  {
	   if (align_y>=this.originY&&align_y<=getBottom())
	      {
	         return true;
	      }
		  else 
		  {
		  return false;
			 }
		}
		else
		 {
		 return false;		
		        }
		 }
	
}
