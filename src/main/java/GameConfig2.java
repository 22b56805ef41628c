public class GameConfig2 extends GameConfig{}
