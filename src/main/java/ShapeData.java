//L' Represents arrays containing data about the composition of the shape of the object. (Compositional Elements).
public class ShapeData {

    public int width;
    
    public int height;
    
    public int count;
    
    public short   [] xPositions;
    public short   [] yPositions;
    public byte [] flags;

    /**
     * xPos and yPos are copied, while flags shares the caller's array. count is not checked
     * against the array lengths.
     */
    public ShapeData(int width, int height, int count, short[]xPos, short[]yPos, byte[]flags) {
        this.width = width;
        this.height = height;
        this.count = count;
        
        this.xPositions = new short[xPos.length];
        this.yPositions = new short[yPos.length];

        System.arraycopy(xPos, 0, this.xPositions, 0, xPos.length);
        System.arraycopy(yPos, 0, this.yPositions, 0, yPos.length);
        this.flags = flags;
    }
}
