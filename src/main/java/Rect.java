public  class Rect{
	public int align_x;   
	public int align_y;   
	public int align_width;   
	public int overlay; 
	
	public int getRight(){
		return align_x+align_width;
	}
	public int getBottom(){
		return align_y+overlay;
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
		if (align_x<rect.align_x) 
		{
			align_x=rect.align_x;
		}
			if (align_y<rect.align_y)
				{
					align_y=rect.align_y;
				}
				align_width=right-align_x;
				overlay=bottom-align_y;
		}

	
	public boolean contains(int align_x,int align_y)
	{
	
	 if (align_x>=this.align_x&&align_x<=getRight()) 
	  {
	   if (align_y>=this.align_y&&align_y<=getBottom())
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
